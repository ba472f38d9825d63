/*
 * Defines private message type constants, some of which are exposed through read-only properties.
 * It also provides the default id generator and a mapping from ack types back to their request
 * types.
 */
package com.garrilio.async.transport

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

/**
 * Types compare by their string, so a MessageType("conversation") built elsewhere equals this
 * constant.
 */
private val CONVERSATION = MessageType("conversation")
private val CONVERSATION_ACK = MessageType("conversation-ack")
private val AGENT_ANSWER = MessageType("agent-answer")
private val GET_HISTORY = MessageType("get-history")
private val GET_HISTORY_ACK = MessageType("get-history-ack")
private val HISTORY = MessageType("history")
private val START_CHAT = MessageType("start-chat")
private val FINISH_CHAT = MessageType("finish-chat")
private val START_CHAT_ACK = MessageType("start-chat-ack")
private val FINISH_CHAT_ACK = MessageType("finish-chat-ack")
private val ERROR = MessageType("error")

/**
 * MessageContent and its subclasses take their default ids from here.
 */
fun generateId() = IdAndTimeGenerator.generateUniqueId()

val conversation: MessageType
    get() = CONVERSATION

val error: MessageType
    get() = ERROR

val finishChat: MessageType
    get() = FINISH_CHAT

val historyAck: MessageType
    get() = GET_HISTORY_ACK

val getHistory: MessageType
    get() = GET_HISTORY

val history: MessageType
    get() = HISTORY

val agentAnswer: MessageType
    get() = AGENT_ANSWER

val startChat: MessageType
    get() = START_CHAT

// Maps an ack type to the type of the request it acknowledges
fun MessageType.responseTypeFor(): MessageType? = when (this) {
    // For example, a "conversation-ack" type maps to conversation, and a non-ack type such as
    // history gives null.
    CONVERSATION_ACK -> CONVERSATION
    START_CHAT_ACK -> START_CHAT
    GET_HISTORY_ACK -> GET_HISTORY
    FINISH_CHAT_ACK -> FINISH_CHAT
    else -> null
}
