package com.garrilio.async

import chat.sdk.state.ChatState
import com.garrilio.async.stomp.parser.FrameError
import com.garrilio.async.transport.AgentMessageContent
import com.garrilio.async.transport.AsyncDetails
import com.garrilio.async.transport.ChatEventListener2
import com.garrilio.async.transport.ChatMessage
import com.garrilio.async.transport.ConnectionHandler
import com.garrilio.async.transport.ConnectionInfo
import com.garrilio.async.transport.ConversationContent
import com.garrilio.async.transport.ConversationPayload
import com.garrilio.async.transport.DisconnectReason
import com.garrilio.async.transport.MessageEnvelope
import com.garrilio.async.transport.Payload
import com.garrilio.async.transport.Transport
import com.garrilio.async.transport.agentAnswer
import com.garrilio.async.transport.conversation
import com.garrilio.async.transport.error
import com.garrilio.async.transport.finishChat
import com.garrilio.async.transport.generateId
import com.garrilio.async.transport.getHistory
import com.garrilio.async.transport.history
import com.garrilio.async.transport.responseTypeFor
import com.garrilio.async.transport.startChat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.welrolix.sdkcore.utils.ErrorException
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.toNRError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One asynchronous chat: fetches the chat's configuration (the STOMP URL, the topic to publish to,
 * the brandings) for the account, then speaks to the STOMP server over the Transport. Messages go
 * out through a MessageSendingManager and wait for their acks; agent answers that arrive while
 * missed messages are fetched are held back and given in order once the history is in.
 */
class AsyncSession(private val transport: Transport) : MissedFetchCallback {

    private var listener: ChatEventListener2? = null
    val chatListener: ChatEventListener2?
        get() = listener

    lateinit var asyncDetails: AsyncDetails
    private var connectionInfo: ConnectionInfo? = null

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val messages = MessageSendingManager()
    private var missedFetchCallback: ((Int) -> Unit)? = null
    private var pendingHistory: Job? = null
    @Volatile private var chatActive = false

    override val session: AsyncSession
        get() = this

    /** The queue this visitor receives on. */
    private val userTopic: String
        get() = asyncDetails.userInfo.userId

    init {
        messages.post = { envelope, _ ->
            transport.publish("/topic/${connectionInfo?.outgoingTopicId}", envelope.toString(), envelope.payloadId)
        }
        messages.onMessageRemoved = ::onMessageRemoved
    }

    fun setChatListener(listener: ChatEventListener2?) {
        this.listener = listener
    }

    fun setMissedFetchCallback(callback: ((Int) -> Unit)?) {
        missedFetchCallback = callback
    }

    /**
     * Starts the chat of the account the details describe: a new one, or (when not enabled) the
     * one it already has.
     */
    fun start(details: AsyncDetails) {
        asyncDetails = details
        scope.launch { FetchAsyncConfigCoroutine(this@AsyncSession).invokeSuspend() }
    }

    /**
     * Asks the chat service for the account's chat configuration, at the URL of the
     * "chat.async.url" setting. A refusal or a failure is thrown as an ErrorException whose code is
     * the HTTP status (503: the service is off).
     */
    suspend fun asyncDetailsFetch(details: AsyncDetails): AsyncDetails = withContext(Dispatchers.IO) {
        val info = try {
            val base = System.getProperty("chat.async.url", "https://async.garrilio.com")
            (URL("$base/apps/${details.appId}/config").openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Authorization", "Bearer ${details.apiKey}")
                setRequestProperty("Content-Type", "application/json")
                outputStream.use {
                    it.write(JsonObject().apply {
                        addProperty("userId", details.userInfo.userId)
                        addProperty("senderId", details.senderId)
                        addProperty("lastReceivedMessageId", details.connectionId)
                        addProperty("language", details.threadId)
                    }.toString().toByteArray())
                }
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw ErrorException(SdkError(responseCode.toString(), responseMessage, description = errorStream?.use { String(it.readBytes()) }))
                }
                inputStream.use { Gson().fromJson(String(it.readBytes()), ConnectionInfo::class.java) }
            }
        } catch (e: IOException) {
            throw ErrorException(e.toNRError())
        }
        if (info.status != "success" || info.stompUrl == null) {
            throw ErrorException(SdkError("-101", info.status, description = info.message))
        }
        connectionInfo = info
        details.apply { brandings = info.brandings }
    }

    internal fun connect() {
        transport.setListener(handler)
        transport.request(connectionInfo!!.stompUrl!!, asyncDetails.timeout, null)
    }

    fun getBranding(brandingKey: String, fallback: String?): String =
        asyncDetails.brandings[brandingKey]?.takeIf { it.isNotEmpty() } ?: fallback ?: brandingKey

    fun isChatActive() = chatActive && transport.isConnected()

    /**
     * Sends a visitor message; its ack reports it received, no ack in time reports error -104.
     */
    fun sendChatMessage(id: String?, timestamp: Long, text: String) {
        val content = ConversationContent(text, timestamp, id ?: generateId(), asyncDetails.userInfo)
        messages.enqueue(job(ConversationPayload(conversation, content.id, content)))
    }

    /**
     * Asks for the messages sent since the last one received; the agent answers that come in
     * meanwhile wait, and the count of those given is reported through onMissedFetched.
     */
    fun fetchMissed() {
        tracker.enable()
        setMissedFetchCallback(MissedFetchedHandler(this))
        val content = ConversationContent(userInfo = asyncDetails.userInfo).apply {
            lastReceivedMessageId = asyncDetails.connectionId
        }
        messages.enqueueParallel(job(ConversationPayload(getHistory, content.id, content)))
        pendingHistory?.cancel()
        pendingHistory = scope.launch { PendingHistoryCoroutine(this@AsyncSession).invokeSuspend() }
    }

    /**
     * Ends the chat: the server is told, and once it has answered (at once when forced) the
     * connection is closed, which reports the chat ended by the visitor.
     */
    fun endChat(forceClose: Boolean) {
        val content = ConversationContent(userInfo = asyncDetails.userInfo)
        val job = job(ConversationPayload(finishChat, content.id, content))
        if (forceClose) {
            messages.post(job.message, "")
            transport.disconnect(1000, "user")
        } else {
            messages.enqueueParallel(job)
        }
    }

    fun onChatStarted() {
        chatActive = true
        listener?.chatStarted()
    }

    /**
     * Drops the chat: pending messages, the connection and the listener.
     */
    fun reset() {
        chatActive = false
        messages.clear()
        transport.release()
        scope.coroutineContext.cancelChildren()
        listener = null
    }

    private val tracker: AutoMessageFlow
        get() = messages.incomingMessages as AutoMessageFlow

    private fun job(payload: Payload<*>) =
        MessageJobData(MessageEnvelope(userTopic, payload, userTopic), null, asyncDetails.timeout, 2, true)

    /**
     * Gives the agent answers held back during the history fetch, in order, and reports how many.
     */
    internal fun deliverMissed() {
        pendingHistory?.cancel()
        val held = ArrayList<ChatMessage>()
        tracker.forEachIndexed { _, message -> held += message }
        tracker.clear()
        tracker.disable()
        held.forEach(::deliver)
        missedFetchCallback?.invoke(held.size)
    }

    private fun deliver(message: ChatMessage) {
        val content = message.content
        when (message.type) {
            error -> listener?.error(-100, content.text, content)
            else -> {
                val id = message.id ?: return
                listener?.messageArrived(id, content.text ?: "", content.timestamp, content.agentName)
                asyncDetails.connectionId = id
                listener?.lastReceivedIdUpdate(id)
            }
        }
    }

    /**
     * A sent message is done: acked (incoming set) or given up (reason set).
     */
    private fun onMessageRemoved(payload: Payload<*>, incoming: ChatMessage?, reason: String?) {
        val content = payload.content
        when (payload.type) {
            startChat -> if (incoming != null) SessionCallback(this)() else listener?.error(-100, reason, null)
            conversation -> if (incoming != null) {
                listener?.messageReceived(payload.id ?: "", content.text ?: "", content.timestamp, userTopic)
            } else {
                listener?.error(-104, reason, content)
            }
            finishChat -> transport.disconnect(1000, "user")
        }
    }

    private val handler = object : ConnectionHandler {

        /** The socket is open; the chat goes on once the server has answered the CONNECT. */
        override fun onChatStarted() {}

        /** Connected: the visitor's queue is subscribed and a new chat is asked for. */
        override fun onReconnecting() {
            transport.subscribe(userTopic, userTopic)
            messages.activate()
            if (asyncDetails.enabled) {
                val content = ConversationContent(userInfo = asyncDetails.userInfo)
                messages.enqueueParallel(job(ConversationPayload(startChat, content.id, content)))
                listener?.chatCreated()
            } else {
                this@AsyncSession.onChatStarted()
            }
        }

        /** Connected again after a lost connection. */
        override fun onClosed() {
            transport.subscribe(userTopic, userTopic)
            messages.activate()
            listener?.chatReconnected()
        }

        override fun onChatMessage(chatId: String?, message: String) {
            val envelope: MessageEnvelope<ChatMessage> =
                Gson().fromJson(message, object : TypeToken<MessageEnvelope<ChatMessage>>() {}.type)
            val incoming = envelope.payload.apply { targetTopic = chatId }
            when {
                incoming.type.responseTypeFor() != null -> messages.handleAck(incoming)
                incoming.type == history -> deliverMissed()
                incoming.type == finishChat -> transport.disconnect(1000, "EndpointDisconnected")
                incoming.type == agentAnswer || incoming.type == error ->
                    if (NotClosedFilter(incoming)) messages.filterIncoming(incoming)?.let(::deliver)
            }
        }

        override fun onStatus(status: String, message: String) {
            listener?.error(-100, message, status)
        }

        override fun onDisconnected(reason: DisconnectReason) {
            chatActive = false
            messages.pause()
            listener?.chatEnded(reason.type)
        }

        override fun onFrameError(error: FrameError) {
            listener?.error(error.error?.code ?: -100, error.error?.info ?: error.message, error.error?.message)
        }
    }
}

/**
 * Connects the session to its STOMP server, whose URL the configuration gave.
 */
internal fun subscribeToTopic(session: AsyncSession) = session.connect()

/**
 * Reports that the chat could not start.
 */
internal fun reportError(session: AsyncSession, code: Int, message: String?, state: ChatState) {
    session.chatListener?.error(code, message, state.name)
}

/**
 * Ends a fetch of missed messages with what has come in.
 */
internal fun updateMissedCount(session: AsyncSession) = session.deliverMissed()
