/*
 * A Transport reports connection events to its listener through these callbacks: chat messages,
 * reconnecting, status, chat start, close, disconnection with a reason, and STOMP frame errors.
 */
package com.garrilio.async.transport

import com.garrilio.async.stomp.parser.FrameError

interface ConnectionHandler {
    fun onChatMessage(chatId: String?, message: String)
    fun onReconnecting()
    fun onStatus(status: String, message: String)
    fun onChatStarted()
    fun onClosed()
    fun onDisconnected(reason: DisconnectReason)
    fun onFrameError(error: FrameError)
}
