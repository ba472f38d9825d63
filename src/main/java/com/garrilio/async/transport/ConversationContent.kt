/*
 * Content of conversation payloads. It passes text, timestamp and id on to MessageContent and
 * keeps optional user info privately. It also adds the last received message id, which Gson maps
 * under that name.
 */
package com.garrilio.async.transport

import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

class ConversationContent(text: String? = null,
                          timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
                          messageId: String = generateId(),
                          private val userInfo: UserInfo? = null) : MessageContent(text, timestamp, messageId) {

    @SerializedName("lastReceivedMessageId")
    var lastReceivedMessageId: String? = null

    /**
     * Builds on the base string, so text and timestamp come before the user info.
     */
    override fun toString() = super.toString() + ", [userInfo:$userInfo], [lastReceivedId:$lastReceivedMessageId]"
}
