package com.garrilio.async

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope

// a message queue tuned to be a single consumer, but multiple producers situation.
class MessageQueue(private val scope: CoroutineScope) : ConcurrentLinkedQueue<MessageJobData>(), MessageSource<MessageJobData> {
    // a null reference means pause-state
    private var runningQueue : MessageQueue? = null
    // head already launched by dispatchHead whose coroutine may not have set its status yet
    @Volatile private var dispatchedHead : MessageJobData? = null

    override fun contains(element: MessageJobData) = super.contains(element)

    /**
     * Clearing runningQueue makes takeNext and dispatchHead do nothing until resume, and the head
     * job is cancelled.
     */
    fun pause() {
        runningQueue = null
        dispatchedHead = null
        peek()?.cancel(null)
    }

    /**
     * Returns null while paused, so nothing leaves the queue in pause state.
     */
    fun takeNext() = runningQueue?.let { super.poll()?.also { if (it === dispatchedHead) dispatchedHead = null } }

    /**
     * START/EXECUTE next this job on head if its status == 0
     */
    @Synchronized
    fun dispatchHead() {
        runningQueue?.let { runningQueue ->
            runningQueue.peek()?.let {
                if (it.status == 0 && it !== dispatchedHead) {
                    dispatchedHead = it
                    it.executeWithPost(scope)
                }
            }
        }
    }

    fun resume() {
        runningQueue = this

        val head = peek()
        // A head with status 1 is restarted; anything else goes through dispatchHead, which runs
        // it only at status 0.
        if (head != null && head.status == 1)
            head.startWithPost(scope)
        else
            dispatchHead()
    }

    override fun poll() = takeNext()
    override fun remove(element: MessageJobData) = super.remove(element)
}
