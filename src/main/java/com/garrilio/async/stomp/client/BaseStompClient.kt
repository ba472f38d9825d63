package com.garrilio.async.stomp.client

import com.garrilio.async.stomp.parser.frame.StompFrame
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.ProtocolException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

abstract class BaseStompClient(private val destination: String,
                               private var heartBeat: Pair<Long, Long>) {

    companion object {
        val DEFAULT_HEART_BEAT = Pair(0L, 0L)
    }

    private var timeoutSeconds: Long = 20L
    private var connected = false
    private var httpClient: OkHttpClient? = null
    private var webSocket: WebSocket? = null
    private lateinit var request: Request
    private lateinit var listener: WebSocketListener

    init {
        httpClient = OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)
            followSslRedirects(true)
            followRedirects(true)
            // timeoutSeconds already holds 20 here, as its initializer runs before this block, so
            // this branch always runs.
            if (timeoutSeconds > 0) pingInterval(timeoutSeconds, TimeUnit.SECONDS)
            cookieJar(JavaNetCookieJar(CookieManager().apply {
                setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            }))
        }.build()

        request = Request.Builder()
                .url(destination)
                .addHeader("User-Agent", "android client")
                .addHeader("Connection", "Upgrade")
                .addHeader("Origin", destination)
                .addHeader("Upgrade", "websocket")
                .build()

        listener = ClientSocketListener()

        // Called from the base constructor, so connecting starts before any subclass property is
        // initialized.
        connect()
    }

    /**
     * Connects the web socket to the server
     */
    protected open fun connect() {
        httpClient?.apply {
            webSocket = newWebSocket(request, listener)
        }
    }

    /**
     * Closes the web socket with the server
     */
    protected fun closeWebSocket(code: Int, reason: String?): Boolean {
        connected = false
        // Swaps in a new OkHttpClient built from the current one, so a later connect() does not
        // reuse this instance.
        httpClient = httpClient?.run {
            newBuilder().build()
        }
        // False when no socket exists; callers report onClose only on true.
        return webSocket?.close(code, reason) ?: false
    }


    protected abstract fun onConnectionChange(isConnected: Boolean)

    protected abstract fun onClose(code: Int, reason: String?)

    protected abstract fun onError(name: String, message: String)

    protected abstract fun onMessage(frame: StompFrame)


    protected open fun sendHeartBeat() {
        // Without an open connection it reconnects instead of sending, so this heartbeat frame is
        // dropped.
        if (connected && webSocket != null) {
            StompFrame().apply {
                setDestination(destination)
                // With the default (0, 0) this header reads "0,0".
                addHeader("heart-beat", "${heartBeat.first},${heartBeat.second}")
                webSocket!!.send(toString())
            }
        } else {
            connect()
        }
    }

    open fun isOpen(): Boolean = (webSocket != null && connected)

    /**
     * Sends the command + message through the web socket to the server
     */
    private fun sendFrame(frame: StompFrame) {
        // Frames sent while disconnected are dropped and reported as an error plus a 1002 close.
        if (webSocket == null || !connected) {
            onError("Disconnected", "Device not connected to the server")
            onClose(1002, "error: web socket not connected")
            return
        }

        // Debug description of the frame; it is not logged
        "transmitting frame [${frame.command}]\n$frame"

        try {
            webSocket!!.send(frame.toString())
        } catch (e: Exception) {
            onError("Disconnected", e.toString())
            onClose(1002, "error: ${e.javaClass.simpleName}")
        }
    }

    /**
     * @param code
     * `1000` indicates a normal closure, meaning that the purpose for
     * which the connection was established has been fulfilled.
     * @param reason An optional human-readable string explaining why the connection is closing.
     */
    open fun disconnect(code: Int, reason: String?) {
        // Must precede closeWebSocket, which clears connected and would make sendFrame drop the
        // DISCONNECT frame.
        sendFrame(
            StompFrame().apply {
                setDisconnect()
            }
        )
        if (closeWebSocket(code, reason))
            onClose(code, reason)
    }

    /**
     * Sends the frame through the web socket to the server
     */
    open fun send(frame: StompFrame) {
        sendFrame(frame)
    }

    /**
     * Sends a message to the given destination
     */
    open fun sendMessage(destination: String?, body: String) {
        sendFrame(
            StompFrame().apply {
                setMessage(destination, body)
            }
        )
    }

    /**
     * Sets the status of the connection
     */
    protected fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * Subscribes to the destination
     *
     * @param destination The destination/url string
     * @param id The id string, if null "sub-0" is used
     */
    open fun subscribe(destination: String, id: String?) {
        sendFrame(
            StompFrame().apply {
                subscribe(destination, id ?: "sub-0")
            }
        )
    }

    /**
     * Unsubscribes the destination
     *
     * @param destination The destination/url string
     * @param id The id string, if null "sub-0" is used
     */
    open fun unsubscribe(destination: String, id: String?) {
        sendFrame(
            StompFrame().apply {
                unsubscribe(destination, id ?: "sub-0")
            }
        )
    }

    inner class ClientSocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            this@BaseStompClient.apply {
                if (!isOpen()) {
                }

                // Set before sendHeartBeat, which otherwise would call connect() again instead of
                // sending.
                setConnected(true)
                sendHeartBeat()
                onConnectionChange(true)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Text arriving before the open callback, or after closeWebSocket, is ignored.
            if (!this@BaseStompClient.connected) return

            text.takeIf { !it.isBlank() }?.let {
                this@BaseStompClient.onMessage(StompFrame().apply { setRawText(it) })
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Closes locally with 1000 whatever the peer sent, but reports the peer's code and
            // reason.
            if (this@BaseStompClient.closeWebSocket(1000, null)) {
                this@BaseStompClient.onClose(code, reason)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Clearing the socket makes isOpen false and the next sendHeartBeat reconnect.
            this@BaseStompClient.webSocket = null
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // on unexpected errors
            t.printStackTrace()

            val errMsg = "error: web socket failure: ${t.javaClass.simpleName}"

            // Unknown host and protocol errors map to 11001 "ConnectionFailure"; anything else to
            // 1002 "Disconnected".
            val (code, status) =
                if (t is UnknownHostException
                    || t is ProtocolException) {
                    Pair(11001, "ConnectionFailure")
                } else
                    Pair(1002, "Disconnected")

            this@BaseStompClient.onError(status, errMsg)
            this@BaseStompClient.onClose(code, errMsg)
        }
    }
}
