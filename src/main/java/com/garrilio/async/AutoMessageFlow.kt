/*
 * Buffers incoming chat messages in a list kept in order of their content timestamp, but only
 * while the flow is enabled and only for the agentAnswer and error types. enqueue either keeps a
 * message and returns null, or hands it back unchanged so the caller can route it elsewhere. The
 * active field is the enabled flag: it holds this object when enabled and null after disable. The
 * other methods read or empty the retained list.
 */
package com.garrilio.async

import com.garrilio.async.transport.AgentMessageContent
import com.garrilio.async.transport.ChatMessage
import com.garrilio.async.transport.agentAnswer
import com.garrilio.async.transport.error
import com.welrolix.sdkcore.utils.log

class AutoMessageFlow : MessageSource<ChatMessage> {

    private var active : AutoMessageFlow? = this
        set(value) {
            field = value
        }

    private val allowedTypes = arrayListOf(agentAnswer
            , error)

    private val messages = java.util.ArrayList<ChatMessage>()

    /**
     * A duplicate (by equals) is dropped but still returns null. A message newer than the last
     * retained one is appended. Otherwise it goes just after the last message, searching from the
     * end, whose timestamp is not greater than its own, or at index 0 if none is. Example:
     * timestamps [1,5,9] and new 6 puts it at index 2, giving [1,5,6,9]. Equal timestamps land
     * after the existing ones.
     */
    fun enqueue(msg: ChatMessage) : ChatMessage? =
            if (active != null && allowedTypes.contains(msg.type)) {
                log("adding $msg to the auto flow list")
                if (!messages.contains(msg)) {
                    val lastMsgTimestamp = messages.lastOrNull()?.let { (it.content as AgentMessageContent?)?.timestamp} ?: 0L
                    val newMsgTimestamp = (msg.content as AgentMessageContent).timestamp
                    val index : Int
                    if (lastMsgTimestamp >= newMsgTimestamp) {
                        // position just after the last retained message that is not newer than the new one
                        var idx = -1
                        (messages.size - 1 downTo 0).forEach {
                            // The idx == -1 guard keeps the first match found from the end, since
                            // return@forEach only skips to the next iteration.
                            if (idx == -1 && (messages[it].content as AgentMessageContent).timestamp <= newMsgTimestamp) {
                                idx = it + 1
                                return@forEach
                            }
                        }
                        if (idx == -1) {
                            idx = 0
                        }
                        index = idx
                    } else {
                        index = messages.size
                    }
                    messages.add(index, msg)
                }
                null
            } else
                msg

    fun clear() = messages.clear()

    fun forEachIndexed(block: (Int, ChatMessage) -> Unit) = messages.forEachIndexed(block)

    /**
     * An out-of-range index returns null instead of throwing.
     */
    fun getMessage(index: Int) : ChatMessage? = if (index < messages.size && index >= 0) messages[index] else null

    fun size() = messages.size

    fun disable() {
        active = null
    }

    fun enable() {
        active = this
    }

    override fun toString(): String {
        val msgsList = messages.joinToString("\n")

        return "autoMessageFlow: retained messages: $msgsList"
    }
}
