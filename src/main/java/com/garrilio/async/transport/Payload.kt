/*
 * Base for typed message payloads: the type defaults to Unknown and the id to "0", and the content
 * is serialized under the key content.
 */
package com.garrilio.async.transport

import com.google.gson.annotations.SerializedName

abstract class Payload<CONTENT : MessageContent>(val type: MessageType = MessageType("Unknown"),
                                                  open val id: String? = "0",
                                                  @SerializedName("content") protected val storedContent: CONTENT? = null) {

    protected abstract fun createDefaultContent(): CONTENT

    /**
     * Never null: without stored content, each read calls createDefaultContent, so repeated reads
     * return different objects.
     */
    val content: CONTENT
        get() = storedContent ?: createDefaultContent()
}
