/*
 * Channel model read from JSON. The numeric channel string is mapped to a ChannelHelper type code.
 * That code sets the display name, the fallback button text and the key used to decide whether a
 * channel rule enables the channel. Extra data arrives as a string map and is written back out as
 * a JSON-like object string. ChatChannel overrides the type and name so that they no longer depend
 * on the channel string.
 */
package com.welrolix.nanoengine.channel

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.rules.ChannelRule
import com.welrolix.sdkcore.utils.getValueOrDefault

open class Channel : ChannelRule() {

    var channel: String? = null
        internal set
    var name: String? = null
        internal set
    val buttonText: String = ""

    var description: String? = null
        private set

    var contactForms: String? = null
        private set
    var showInArticle: String? = null
        private set
    var actionEsc: String? = null
        private set
    var scriptContent: String? = null
        private set
    var thankYouMessage: String? = null
        private set

    @SerializedName("extraData")
    private var extraDataMap: Map<String, String>? = null
    var icon: String? = null

    var linkUrl: String? = null

    /**
     * Falls back to the type name when buttonText is empty, so a Ticket channel with no button
     * text shows Ticket and other types show an empty string.
     */
    override val text: String
        get() = if (TextUtils.isEmpty(buttonText)) channelTypeName else buttonText


    fun setExtraData(extraData: Map<String, String>) {
        extraDataMap = extraData
    }

    open val channelType: Int
        get() {
            try {
                // A null channel gives null and falls through to None; non-numeric text makes
                // toInt throw, which is caught below.
                val type = channel?.toInt()
                if (type != null) {
                    // Only the codes 5, 3 and 1 are kept. URL (4) and any other number map to
                    // None, so a channel string of 4 gives 0.
                    return when (type) {
                        ChannelHelper.PhoneNumber -> ChannelHelper.PhoneNumber
                        ChannelHelper.Chat -> ChannelHelper.Chat
                        ChannelHelper.Ticket -> ChannelHelper.Ticket
                        else -> ChannelHelper.None
                    }
                }
            } catch (e: NumberFormatException) {
                // Not a number: treated as None
            }

            return ChannelHelper.None
        }

    open val channelTypeName: String
        get() = try {
            // Only Ticket gets a name here; every other type, including Chat in this base class,
            // gives an empty string.
            if (channelType == ChannelHelper.Ticket) {
                "Ticket"
            } else ""
        } catch (e: NumberFormatException) {
            // Fallback: no name
            ""
        }

    val extraData: String?
        get() {
            // A missing map gives an empty string, not null. An empty map skips the comma removal
            // because the builder holds only "{", and so gives {}.
            if (null == extraDataMap) {
                return ""
            }

            // Keys and values are inserted without escaping, so the map a=1, b=2 becomes {"a":
            // "1","b": "2"} once the trailing comma is removed.
            val sb = StringBuilder("{")
            for ((key, value) in extraDataMap!!) {
                val entry = String.format("\"%s\": \"%s\",", key, value)
                sb.append(entry)
            }
            // Delete the last comma
            if (sb.length > 1) sb.deleteCharAt(sb.length - 1)
            sb.append("}")

            return sb.toString()
        }

    override fun isEnabled(channelRules: Map<Int, Boolean>?): Boolean {
        // The lookup is keyed by channelType, so a channel with an unrecognised code is looked up
        // under 0 (None).
        return channelRules.getValueOrDefault(channelType, true)
    }

}
