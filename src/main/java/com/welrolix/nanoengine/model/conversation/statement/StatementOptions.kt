/*
 * Holds a statement's quick and persistent option lists, which Gson or the chainable with-setters
 * fill, and answers queries about them. Only the kind of the first quick option decides whether
 * the list counts as inline or channel options. persistInlineOptions moves inlineChoice quick
 * options into the persistent list, which changes later getOptionsKind results.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.channel.Channel

open class StatementOptions() {

    fun withQuickOptions(quickOpts: List<StatementOption>?): StatementOptions {
        this.quickOptions = quickOpts
        return this
    }

    fun withPersistentOptions(persistentOpts: List<StatementOption>?): StatementOptions {
        this.persistentOptions = persistentOpts
        return this
    }

    @SerializedName(value = "quickOptions")
    var quickOptions: List<StatementOption>? = null
        private set

    /**
     * Gson also reads the JSON key options into this field.
     */
    @SerializedName(value = "persistentOptions", alternate = ["options"])
    var persistentOptions: List<StatementOption>? = null

    /**
     * Persistent options take precedence over quick ones. Quick options whose first kind is
     * inlineChoice give inlineChoice, but once persistInlineOptions has moved them, the result is
     * other.
     */
    fun getOptionsKind(): String {
        return when {
            hasPersistentOptions() -> "other"
            hasQuickOptions() -> {
                when {
                    hasInlineOptions() -> "inlineChoice"
                    hasChannelOptions() -> "channel"
                    else -> "other"
                }
            }

            else -> {
                "none"
            }
        }
    }

    fun hasChannelOptions(): Boolean {
        // equals on a nullable kind returns false instead of throwing when kind is null.
        return hasQuickOptions() && quickOptions?.get(0)?.kind.equals("channel")
    }

    fun hasInlineOptions(): Boolean {
        return hasQuickOptions() && quickOptions?.get(0)?.kind.equals("inlineChoice")
    }

    fun hasOptions(): Boolean {
        return hasInlineOptions() || hasPersistentOptions() || hasQuickOptions()
    }

    fun hasPersistentOptions(): Boolean {
        return !persistentOptions.isNullOrEmpty()
    }

    fun hasQuickOptions(): Boolean {
        return !quickOptions.isNullOrEmpty()
    }

    fun findFirstChannel(channelType: Int): Channel? {
        // Returns the channel of the first quick option whose channel type matches, or null.
        return quickOptions?.find { it.getNRchannel()?.channelType == channelType }?.getNRchannel()
    }

    fun persistInlineOptions() {
        // Runs only while there are no persistent options, and changes nothing when quick options
        // are null. Otherwise the persistent list becomes the inlineChoice options, possibly an
        // empty list, and quick keeps the rest in order.
        if (persistentOptions.isNullOrEmpty()) {

            val normalQuickOptions: MutableList<StatementOption> = ArrayList()
            val persistOptions: MutableList<StatementOption> = ArrayList()

            quickOptions?.let{ quick ->

                quick.forEach {
                    val kind = it.kind
                    if (kind != "inlineChoice") {
                        normalQuickOptions.add(it)
                    }
                    if (kind == "inlineChoice") {
                        persistOptions.add(it)
                    }

                }

                this.persistentOptions = persistOptions
                this.quickOptions = normalQuickOptions
            }
        }
    }
}
