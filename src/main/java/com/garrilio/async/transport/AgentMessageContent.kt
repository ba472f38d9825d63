/*
 * Content for agent-sent messages, built on MessageContent with a generated timestamp and id by
 * default; instances compare by id, and toString appends the id to the base text.
 */
package com.garrilio.async.transport

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

class AgentMessageContent(
    text: String? = null,
    timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
    messageId: String = generateId()) : MessageContent(timestamp = timestamp, id = messageId) {

    val agentName = "unknown"
    /**
     * Any other type, including null, is unequal; two instances whose ids are both null count as
     * equal.
     */
    override fun equals(other: Any?) = (other as? AgentMessageContent)?.let { id == it.id } ?: false


    override fun toString() = StringBuilder().apply {
        append(super.toString())
        append(",[messageId:$id],")
        append("[agentName:${null}],")
        append("[agentThumbnailUrl:${null}], [messages:${null}]")
    }.toString()

}
