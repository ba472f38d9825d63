package com.garrilio.async.stomp.parser

import com.garrilio.async.stompclient.okhttpstompclient.frame.StompFrame
import com.garrilio.async.transport.ConnectionHandler

internal class ParseFrameCoroutine(
    private val errorHandler: ConnectionHandler,
    private val client: OkStompClient,
    private val frame: StompFrame) {

    fun run() {
        // Uses the frame's body, else its "message" header, else its full text
        val msg = frame.body()?.takeIf { it.isNotEmpty() } ?: frame.header("message") ?: frame.text()
        // Every error frame is reported under the fixed status "Unknown", whatever its command.
        errorHandler.onStatus("Unknown", msg)
    }
}
