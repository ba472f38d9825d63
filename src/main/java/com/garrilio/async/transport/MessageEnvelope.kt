/*
 * Wraps a payload with its topic and sender. payloadId and payloadType read through to the
 * payload, and toString serializes the whole envelope to JSON with Gson.
 */
package com.garrilio.async.transport

import com.google.gson.Gson

class MessageEnvelope<MT : Payload<*>>(private val topic: String?, val payload: MT, private val sender: String) {

    val payloadId
        get() = payload.id

    val payloadType: MessageType
        get() = payload.type

    override fun toString(): String = Gson().toJson(this)

    /**
     * Compares all three fields, and the payload is compared with its own equals.
     */
    override fun equals(other: Any?) = this === other ||
            (other is MessageEnvelope<*> &&
                    topic == other.topic &&
                    payload == other.payload &&
                    sender == other.sender)

    /**
     * Combines the same three fields as equals with a factor of 31; a null topic contributes 0.
     */
    override fun hashCode(): Int {
        var result = topic?.hashCode() ?: 0
        result = 31 * result + payload.hashCode()
        result = 31 * result + sender.hashCode()
        return result
    }
}
