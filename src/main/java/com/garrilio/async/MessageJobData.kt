/*
 * Delivers one message envelope in a coroutine and tracks progress in status. The job posts the
 * message, waits for timeout, and posts again until the retry budget runs out. The start variants
 * cancel any earlier job, add one to the budget and launch a new job. executeWithPost launches
 * without cancelling or adding. cancel ends the job with a CancellationStatusException, whose
 * status, when given, becomes the new status.
 */
package com.garrilio.async

import android.util.Log
import com.garrilio.async.transport.ChatMessage
import com.garrilio.async.transport.MessageEnvelope
import com.garrilio.async.transport.Payload
import com.welrolix.sdkcore.utils.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class MessageJobData(val message : MessageEnvelope<*>, private val tag : String?,
                     private var timeout: Long, retryCount: Int, private var retryEnabled: Boolean) {

    private var job : Job? = null

    // messages status:
    // 0 => not sent
    // 1 => sending
    // 2 => sent
    // -1 => error

    var status : Int = 0

    /**
     * Repeat attempts always use post, even after startWithoutPost skipped it for the first
     * attempt.
     */
    var post : ((message: MessageEnvelope<*>, namespace: String?) -> Unit)? = null

    var onTimeout : ((model: Payload<*>, data: ChatMessage?, namespace: String?)->Unit)? = null

    /**
     * The retry budget is shared across restarts, and each attempt takes one from it.
     */
    private val retries = AtomicInteger(retryCount)

    fun cancel(status: Int?) {
        job?.cancel(CancellationStatusException(status, "removed"))
    }

    private fun execute(scope: CoroutineScope
                        , callback : ((message: MessageEnvelope<*>, namespace: String?) -> Unit)?
                        ) {
        job = scope.launch {
            try {
                status = 1

                val newStatus = postWithRetry(callback)

                status = newStatus

                // At -1 the budget is spent, and onTimeout receives the payload and a description
                // string in the namespace slot.
                if (status == -1) {
                    onTimeout?.invoke(message.payload, null, "Ack message timeout for message [${message.payload.type}:${message.payloadId}: $retries retries]")
                    log("MessageJobData reached timeout: ${this@MessageJobData} ")
                }

            } catch (e: CancellationStatusException) {
                log("MessageJobData canceled: ${this@MessageJobData} ")
                // A null status leaves status at 1.
                e.status?.let { status = it }
            }
        }
    }

    private fun start(scope: CoroutineScope
                      , callback : ((message: MessageEnvelope<*>, namespace: String?) -> Unit)?) {
        cancel(null)
        retries.incrementAndGet()
        execute(scope, callback)
    }

    fun startWithPost(crScope: CoroutineScope) {
        start(crScope, post)
    }

    fun startWithoutPost(crScope: CoroutineScope) {
        start(crScope, null)
    }

    fun executeWithPost(crScope: CoroutineScope) {
        execute(crScope, post)
    }

    /**
     * If the counter was already 0, this returns -1 and leaves the counter at -1. Otherwise it
     * posts, or only logs when the callback is null. With retries disabled, it calls onTimeout
     * with a null namespace and returns 2 after one attempt. Example: with retryCount 1,
     * startWithPost raises the budget to 2, which gives post, wait, post, wait, then -1.
     */
    private suspend fun postWithRetry(callback: ((message: MessageEnvelope<*>, namespace: String?) -> Unit)?) : Int {
        if (retries.getAndDecrement() == 0)
            return -1

        callback?.invoke(message, tag) ?: Log.v("MessagesManager","retry with delay only")

        if (!retryEnabled) {
            onTimeout?.invoke(message.payload, null, null)
            return 2
        }

        delay(timeout)

        return postWithRetry(post)
    }

    override fun toString(): String {
        return "MessageJobData: " +
                "[message:${message.payload.type}]" +
                "[id:${message.payloadId}]" +
                "[timeout:$timeout]" +
                "[retries:$retries]"
    }
}
