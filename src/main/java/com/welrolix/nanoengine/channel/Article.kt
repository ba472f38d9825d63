/*
 * Article model read by Gson that also carries the inherited rechanneling channel list. The raw
 * body text is split into body and extra data every time either one is read.
 */
package com.welrolix.nanoengine.channel

import com.google.gson.annotations.SerializedName

class Article : ChannelsHolder() {

    var id: String? = null
        set(value) {
            // Null assignments are ignored, so an id that has been set keeps its value instead of
            // being cleared.
            value?.let { field = it }
        }
    var text: String? = null
        private set

    var title : String? = null
    var likesCount : Int = 0
        private set

    var attachments: String? = null
        private set

    var titleAndBodyHash: Long = 0L
        private set

    /**
     * Gson fills this from the body key, or from summary when that key is used instead.
     */
    @SerializedName(value = "body", alternate = ["summary"])
    private var content : String? = null

    /**
     * A new ExtraDataSplitter is built from content on every access, and null content makes both
     * body and extraData null.
     */
    private val data : ExtraDataSplitter? get() = content?.run { ExtraDataSplitter(this) }
    val body: String? get() = data?.body
    val extraData: String? get() = data?.extraData
}
