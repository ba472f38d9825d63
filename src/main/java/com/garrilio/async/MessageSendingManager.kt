package com.garrilio.async

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.garrilio.async.transport.ChatMessage as IncomingMessage
import com.garrilio.async.transport.Payload as Message
import com.garrilio.async.transport.MessageEnvelope
import com.garrilio.async.transport.MessageType
import com.garrilio.async.transport.responseTypeFor

/**
 * Handles queued and parallel message sending on its own coroutine scope.
 */
class MessageSendingManager {
    private object CancelAction : (MessageJobData) -> Unit {
        override fun invoke(job: MessageJobData) = job.cancel(null)
    }

    private val lock = Any()
    private val active = AtomicBoolean(false)
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val incomingTracker = AutoMessageFlow()
    private val queue = MessageQueue(scope)

    private val parallelMessages = ConcurrentHashMap<MessageType, MessageJobData>()

    var post: (MessageEnvelope<*>, String?) -> Unit = DummyPostCallback
    var onMessageRemoved: (Message<*>, IncomingMessage?, String?) -> Unit = DummyRemovalCallback

    val incomingMessages: MessageSource<IncomingMessage>
        get() = incomingTracker

    val queuedMessages: MessageSource<MessageJobData>
        get() = queue

    fun activate() {
        active.set(true)
        queue.resume()
        incomingTracker.enable()

        // Parallel jobs resume here: status 1 jobs restart, others execute.
        parallelMessages.values.forEach {
            if (it.status == 1)
                it.startWithPost(scope)
            else
                it.executeWithPost(scope)
        }
    }

    fun filterIncoming(incomingMessage: IncomingMessage) = incomingTracker.enqueue(incomingMessage)

    fun enqueue(element: MessageJobData) {
        // hook up the post and timeout callbacks
        element.post = post
        element.onTimeout = ::queuedJobCompletion

        queue.add(element)

        // dispatch right away if the new element is at the head of the queue
        synchronized(lock) {
            // Only a new head is dispatched here. Later elements wait for the completion handler,
            // which shares this lock.
            if (peekHead() == element) queue.dispatchHead()
        }
    }

    fun clear() {
        @Suppress("EXPERIMENTAL_API_USAGE")
        scope.coroutineContext[Job]?.cancel(null)
            ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")

        queue.clear()
        parallelMessages.clear()
        incomingTracker.clear()

        pause()

        // set to stubs, sanity check
        onMessageRemoved = DummyRemovalCallback
        post = DummyPostCallback
    }

    fun findByType(messageType: String): MessageJobData? {
        // A parallel job of this type wins. Otherwise only the queue head is checked, so deeper
        // queued jobs are never found.
        return parallelMessages[MessageType(messageType)] ?: queue.peek()?.let {
            if (it.message.payload.type == MessageType(messageType)) it else null
        }
    }

    /**
     * do a safe dispatch if present by type.
     */
    fun dispatchByType(messageType: String) {
        val j = findByType(messageType)
        j?.startWithoutPost(scope)
    }

    /**
     * Adds a message to the parallel map, replacing any message of the same type.
     */
    fun enqueueParallel(element: MessageJobData) {
        // cancel a parallel message of the same type that is already there
        val existing = parallelMessages[element.message.payloadType]
        // A replaced job is cancelled with 2 before the map entry is overwritten.
        existing?.cancel(2)
        val key = element.message.payloadType

        element.post = post
        element.onTimeout = ::parallelJobCompletion

        // While inactive the job is only stored, and activate starts it later.
        if (active.get()) {
            element.executeWithPost(scope)
        }

        parallelMessages[key] = element
    }

    /**
     * Matches an ack against a parallel message or the queue head and hands it to that
     * message's timeout handler.
     *
     * @param ackMessage the ack message to match
     * @return null if a message took the ack, otherwise the ack itself
     */
    fun handleAck(ackMessage: IncomingMessage): IncomingMessage? {
        // 1. check if the acknowledgement is for the child messages
        var job: MessageJobData? = null
        // The ack's response type selects a parallel job. With no mapping or no entry, the queue
        // head is the candidate.
        ackMessage.type.responseTypeFor()?.let {
            job = parallelMessages[it] ?: peekHead()
        } ?: run { job = peekHead() }

        // 1.b
        if (job == null || job?.message?.payloadId != ackMessage.responseTo) {
            // A candidate whose payloadId differs from responseTo is dropped for a search of
            // parallel jobs by id. No match leaves job null.
            job = parallelMessages.values.firstOrNull { it.message.payloadId == ackMessage.responseTo }
        }

        // 2. check if the top is the result of the ack. only process it here if it is and out
        if (job != null) {
            // The job is cancelled with 2 before its completion handler runs. For queued jobs, the
            // handler removes the head and dispatches the next one.
            job!!.cancel(2)
            job!!.onTimeout?.let {
                val payload = job!!.message.payload
                ackMessage.error
                it(payload, ackMessage, null)
            }
            return null
        }

        // 3. no match among the parallel messages nor the queue head
        return ackMessage
    }

    fun pause() {
        active.set(false)

        queue.pause()
        incomingTracker.disable()

        // Only status 1 parallel jobs are cancelled; the others stay in the map.
        parallelMessages.values.filter { it.status == 1 }.forEach(CancelAction)
    }

    // head of the queue; the type is not used for the lookup
    @Suppress("UNUSED_PARAMETER")
    private fun peekHead(messageType: String? = null): MessageJobData? = queue.peek()

    // the queued job completion is called by the MessageJobData class
    @Suppress("UNUSED_PARAMETER")
    private fun queuedJobCompletion(payload: Message<*>, incoming: IncomingMessage?, reason: String?) {
        synchronized(lock) {
            // takeNext yields null while paused, so a completion then leaves the head queued.
            queue.takeNext()?.let {
                // Runs in a coroutine so the callback is not called while holding the lock.
                scope.launch {
                    onMessageRemoved(it.message.payload, incoming, reason)
                }

                queue.dispatchHead()
            } ?: queue.isEmpty()
        }
    }

    /**
     * this handler is called from the nested MessageJobData instances that hand messages off
     * to the message sending manager for async/concurrent act.
     */
    private fun parallelJobCompletion(payload: Message<*>, incoming: IncomingMessage?, reason: String?) {
        payload.toString()
        parallelMessages.remove(payload.type)

        onMessageRemoved(payload, incoming, reason)
    }
}
