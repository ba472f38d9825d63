/*
 * Wraps a disconnect reason string and turns it into a chat end reason.
 */
package com.garrilio.async.transport

import app.chat.form.EndedReason as ChatEndReason

class DisconnectReason(code: Int, val reason: String, details: String? = null) {

    /**
     * For example, "UserDisconnected" gives Visitor, while any unlisted string, including a
     * different letter case, gives Unknown.
     */
    val type
        get() = when (reason) {
            "Error" -> ChatEndReason.Disconnected
            "UserDisconnected" -> ChatEndReason.Visitor
            "EndpointDisconnected" -> ChatEndReason.Operator
            else -> ChatEndReason.Unknown
        }
}
