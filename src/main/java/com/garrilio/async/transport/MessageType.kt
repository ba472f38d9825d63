/*
 * Inline wrapper of a message type string; printing it gives the raw string.
 */
package com.garrilio.async.transport

inline class MessageType(val type: String) {

    override fun toString() = type
}
