/*
 * Adapts a STOMP client to the Transport interface: request builds an inner StompConnection, and
 * its callbacks turn connection, close, error and frame events into ConnectionHandler calls. The
 * handler is held only softly, and most notifications run as coroutines on a shared supervisor
 * scope. The reconnecting flag links the two halves: onError sets it and schedules connect again,
 * and a CONNECTED frame clears it through onReconnected. ERROR frames are mapped to an AsyncError
 * by ParseFrameCoroutine, which then disconnects with code 1002.
 */
package com.garrilio.async.stomp.parser

import com.garrilio.async.stomp.client.BaseStompClient
import com.garrilio.async.stomp.parser.frame.StompFrame
import com.garrilio.async.transport.ConnectionHandler
import com.garrilio.async.transport.DisconnectReason
import com.garrilio.async.transport.Transport
import com.welrolix.sdkcore.utils.softRef
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * STOMP based implementation of the transport component.
 */
internal class OkStompClient : Transport {

    /**
     * The SupervisorJob keeps one failing notification coroutine from cancelling the others;
     * release cancels the whole context.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var connection: BaseStompClient? = null
    /**
     * True from the first error that schedules a reconnect until the next CONNECTED frame; it is
     * also the monitor for the synchronized blocks in StompConnection.
     */
    private val reconnecting: AtomicBoolean = AtomicBoolean(false)

    /**
     * If the handler is collected under memory pressure, every notification is skipped without
     * error.
     */
    private var listener: SoftReference<ConnectionHandler?> = SoftReference(null)
    private var reconnectEnabled: Boolean = true
    /**
     * Holds the timeout coroutine of the latest connect attempt.
     */
    private var connectJob: Job? = null

    private fun onReconnected() {
        reconnecting.set(false)

        getListener()?.let { handler ->
            scope.launch { handler.onClosed() }
        }
    }

    private fun handleFrame(frame: StompFrame) {

        when (frame.command) {

            "CONNECTED" -> {
                // Stops the pending connect timeout, so a completed handshake is not later
                // reported as a timeout.
                connectJob?.cancel()
                val isReconnected = reconnecting.get()
                if (isReconnected) {
                    onReconnected()
                }
                if (!isReconnected) {
                    getListener()?.let {
                        scope.launch {
                            it.onReconnecting()
                        }
                    }
                }
            }

            "MESSAGE" -> try {
                // The header value has "/queue/" removed, so "/queue/room1" reaches the handler as
                // "room1". Handler exceptions are printed, so frame handling goes on.
                getListener()?.onChatMessage(frame.getHeader("subscription", "destination")?.replace("/queue/", ""), frame.body)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            "ERROR" -> getListener()?.let { handler ->
                scope.launch {
                    // All the mapping and reporting happens in the init block of
                    // ParseFrameCoroutine.
                    ParseFrameCoroutine(handler, this@OkStompClient, frame)
                }
            }
        }
    }

    override fun isConnected(): Boolean {
        return connection?.isOpen() == true
    }

    override fun disconnect(code: Int, reason: String?) {
        connection?.disconnect(code, reason)
    }

    override fun subscribe(topic: String, id: String) {
        // Topic "room1" becomes "/queue/room1", the same prefix that MESSAGE handling strips.
        connection?.subscribe("/queue/$topic", "/queue/$topic")
    }

    override fun unsubscribe(topic: String, id: String) {
        connection?.unsubscribe("/queue/$topic", "/queue/$topic")
    }

    override fun publish(destination: String?, message: String, messageId: String?) {
        // With no message id a plain send is used; otherwise a frame is built so the "message-id"
        // header can be added.
        if (messageId == null) {
            connection?.sendMessage(destination, message)
        } else {
            connection?.send(StompFrame().apply {
                fill(destination, message)
                setHeader("message-id", messageId)
            })
        }
    }

    override fun request(destination: String, timeout: Long, heartBeat: Pair<Long, Long>?) {
        // A null heartBeat falls back to the client default heart beat; timeout bounds each
        // connect attempt.
        connection = StompConnection(timeout,
            destination, heartBeat, destination,
            heartBeat ?: BaseStompClient.DEFAULT_HEART_BEAT)
    }

    override fun isReconnectEnabled() = reconnectEnabled

    override fun getListener(): ConnectionHandler? {
        return listener.get()
    }

    override fun setListener(value: ConnectionHandler?) {
        listener = softRef(value)
    }

    fun setReconnectEnabled(value: Boolean): OkStompClient {
        reconnectEnabled = value
        return this
    }

    /**
     * The listener is cleared and reconnect disabled before disconnecting, so any later close or
     * error callback notifies no one and schedules no reconnect.
     */
    override fun release() {
        listener.clear()
        scope.coroutineContext.cancel() // Cancels all the sub-routines.
        reconnectEnabled = false
        if (connection?.takeIf { it.isOpen() } != null) {
            connection?.disconnect(1000, "user")
        }
        connection = null
    }

    inner class StompConnection(
        private val timeout: Long,
        url: String,
        heartBeatDestination: Pair<Long, Long>?,
        destination: String, heartbeat: Pair<Long, Long>
    ) : BaseStompClient(destination, heartbeat) {

        override fun connect() {
            connectJob?.cancel()
            // super.connect runs first. With a timeout of 5000, a CONNECTED frame or a newer
            // connect must cancel this job within 5 s, or an error and a close with code 1002 are
            // reported. A timeout of 0 sets no timer.
            connectJob = scope.launch {
                super.connect()
                if (timeout > 0L) {
                    delay(timeout)
                    onError("Connect timeout", "error: timeout, failed to connect to stomp server")
                    onClose(1002, "error: timeout, failed to connect to stomp server")
                }
            }
        }

        override fun onConnectionChange(connected: Boolean) {

            val isReconnecting = reconnecting.get()
            getListener()?.takeIf { connected }?.let { handler ->
                synchronized(reconnecting) {
                    if (!reconnecting.get()) {
                        scope.launch {
                            handler.onChatStarted()
                        }
                    }
                }
            }
        }

        override fun onClose(code: Int, reason: String?) {
            // Listener is not notified while a reconnection is expected.
            val isAbnormal = (isReconnectEnabled()) && // Reconnection enabled.
                (reconnecting.get() || // Already reconnecting.
                    !((!this.isOpen() && (code == 11001 || code == 1002)) || // Failed connection.
                        code == 1000)) // Normal close.

            if (!isAbnormal) {
                getListener()?.let { handler ->
                    scope.launch {
                        val reasonString = when (code) {
                            // release sends 1000 with "user", which maps to UserDisconnected.
                            1000 -> if (reason != null && reason == "user" ) "UserDisconnected" else  "EndpointDisconnected"
                            1002, 11001 -> "Error"
                            else -> "Unknown"
                        }
                        handler.onDisconnected(DisconnectReason(code, reasonString, reason))
                    }
                }
            }
        }

        override fun onError(reason: String, errorMessage: String) {
            reconnecting.get()
            // Status is reported only for an error outside a reconnect cycle.
            if (!(reconnecting.get() )) {
                getListener()?.let { handler ->
                    scope.launch {
                        handler.onStatus(reason, errorMessage)
                    }
                }
            }
            if (isReconnectEnabled()) {
                synchronized(reconnecting) {
                    if (isOpen() || reconnecting.get()) {
                        scope.launch {
                            // The first error sets the flag and reconnects at once; later errors
                            // in the same cycle wait timeout before retrying. A retry is scheduled
                            // only if the socket is open or a cycle is already running.
                            delay(if (reconnecting.getAndSet(true)) timeout else 0L)
                            connect()
                        }
                    }
                }
            }
        }

        override fun onMessage(frame: StompFrame) {
            frame.toString()
            handleFrame(frame)
        }
    }
}

/**
 * Reads the "error" header of an ERROR frame, maps its type and code to an AsyncError, reports it
 * as a FrameError and then disconnects with code 1002.
 */
private class ParseFrameCoroutine(private val handler: ConnectionHandler, private val apiClient: OkStompClient, private val frame: StompFrame) {
    init {
        val errObject = frame.getHeader("error")
        // A missing or wrongly typed field becomes null instead of throwing.
        val code = try {
            errObject?.get("code")?.asInt
        } catch (e: Exception) {
            null
        }

        val type = try {
            errObject?.get("type")?.asString
        } catch (e: Exception) {
            null
        }

        // Examples: type "Exception" with code 404 gives STOMP_SERVER_NOT_FOUND, with code 500 it
        // gives STOMP_HTTP_EXCEPTION carrying 500, and a missing type gives STOMP_TYPE_NOT_FOUND.
        val errMsg = when (type) {
            "SocketException" -> AsyncError.STOMP_SOCKET_EXCEPTION

            "Exception", "HttpServerErrorException" -> {
                when (code) {
                    404 -> AsyncError.STOMP_SERVER_NOT_FOUND
                    else -> AsyncError.STOMP_HTTP_EXCEPTION.apply { this.code = code }
                }
            }

            null -> AsyncError.STOMP_TYPE_NOT_FOUND

            else -> AsyncError.STOMP_UNHANDLED_ERROR
        }.apply {
            // Headers are appended to info only when the frame has any; a "custom-message" header
            // is appended again on its own.
            frame.headersToString().takeIf { it.isNotEmpty() }?.also {
                info += " (headers:$it)"
                if (frame.headers?.get("custom-message") != null) info += " headers: " + frame.headers?.get("custom-message")
            }
        }

        handler.onFrameError(FrameError(FrameError.REASON_ERROR, errMsg.message).apply {
            error = errMsg
        })

        // The reason carries the parsed code, for example "error: 404", or "error: null" when none
        // was readable.
        apiClient.disconnect(1002, "error: $code")
    }
}
