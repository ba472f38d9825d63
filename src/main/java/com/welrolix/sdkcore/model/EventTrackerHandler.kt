/*
 * Sends analytics events as HTTP requests through DataManager, each gated by the active flag of
 * the EventRule under its track key. The first event goes out at once. If it was eligible,
 * tracking pauses and later events queue until a tracking response brings a non-empty sid, which
 * is stored, unpauses the handler and flushes the queue on an IO coroutine. Every request reuses
 * the shared baseUri builder, and trackEvent and the flush lock the same instance.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.prepareHttpRequest
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.random.Random

open class EventTrackerHandler(private val baseTrackParams : BaseTrackParams) : EventTracker {

    /**
     * Filled only from a non-empty sid in a response, and sent as the sid parameter once set.
     */
    internal var sessionId: String? = null
    /**
     * Null until an eligible first event, and never reset afterwards.
     */
    private var requestsBuffer: MutableList<EventParams>? = null
    open var events: Map<String, EventRule>? = null
    private var isPaused = false

    /**
     * Makes one draw in [0,1) per call, so a level of 0.3 activates every rule about 30% of the
     * time and 1.0 always does. It never deactivates rules.
     */
    fun onSamplingLevelChanged(eventTrackingSamplingLevel: Float?) {
        eventTrackingSamplingLevel?.let {
            // sampled in: activate all events
            if (Random.nextFloat() <= it) {
                events?.let {
                    for ((_, u) in it){ u.isActive = true}
                }
            }
        }
    }

    @Synchronized
    override fun trackEvent(eventParams: EventParams) {
        // A null buffer means this is the first event: it is sent at once, then, if a request went
        // out, tracking pauses and the buffer is created.
        requestsBuffer?.let {
            if (isPaused) {
                it.add(eventParams)
            } else {
                trackSync(eventParams)
            }
        } ?: run {
            // Checked before trackSync, since sending can deactivate a non-reoccurring rule. An
            // ineligible first event leaves the buffer null, so the next event is treated as
            // first.
            val willSend = trackingIsEnabled(eventParams.trackKey) && baseTrackParams.baseUri != null
            trackSync(eventParams)
            if (willSend) {
                setPaused(true)
                requestsBuffer = ArrayList()
            }
        }
    }

    internal fun setPaused(value: Boolean) {
        isPaused = value
        if (!value){
            dischargeBuffer()
        }
    }

    private fun dischargeBuffer(){
        // The flush runs on an IO thread, under the same lock as trackEvent.
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(this@EventTrackerHandler) {
                requestsBuffer?.let {
                    while (!it.isEmpty()){
                        // Removing from the end sends buffered events newest first.
                        trackSync(it.removeAt(it.lastIndex))
                    }
                }
            }
        }
    }

    private fun trackSync(eventParams: EventParams) {
        val trackId = if (trackingIsEnabled(eventParams.trackKey)) eventParams.trackKey else null
        trackId?.let {
            events?.let {
                // A found rule becomes inactive unless it is reoccurring, even when baseUri is
                // null and nothing is sent.
                it[trackId]?.let { rule ->

                    rule.isActive = rule.isReoccurring

                    // Clearing drops parameters from the previous request and from the
                    // AiTrackParams setters.
                    baseTrackParams.baseUri?.clearQuery()?.let { uriBuilder ->
                        if (baseTrackParams is AiTrackParams) {
                            eventParams.aiAccountName = baseTrackParams.accountName
                            eventParams.knowledgeBase = baseTrackParams.kbName
                        }
                        uriBuilder.appendQueryParameter("eventName", rule.eventName)

                        uriBuilder.appendQueryParameter("eventParams", "$eventParams")
                        sessionId?.apply { uriBuilder.appendQueryParameter("sid", sessionId) }

                        DataManager.getInstance().fetchData(uriBuilder.prepareHttpRequest(headers = baseTrackParams.headers),
                                TrackResponseCallback(rule, this@EventTrackerHandler,eventParams))
                    }
                }
            }
        }
    }

    /**
     * False when events is null, lacks the key, or holds an inactive rule for it.
     */
    private fun trackingIsEnabled(eventKey: String): Boolean =
        events?.let { it[eventKey] }?.let { events!![eventKey]?.isActive!! } ?: false

    class TrackResponseCallback(
            private val eventRule: EventRule,
            private val tracker: EventTrackerHandler,
            private val eventParams: EventParams
    ) : OnDataResponse<TrackingResponse?> {

        /**
         * Null data is ignored and an error goes to onError. An empty or missing sid keeps
         * tracking paused and buffering.
         */
        override fun onResponse(response: Response<TrackingResponse?>) {
            response.data?.let { trackResponse ->
                trackResponse.error?.let {
                    onError(it)
                } ?: run {
                    trackResponse.sessionId?.let {
                        val sessionId = it.ifEmpty { null }
                        sessionId?.apply {
                            tracker.sessionId = sessionId
                            tracker.setPaused(false)
                        }
                    }

                    eventRule.eventName
                }
            }
        }

        override fun onError(error : SdkError) {
            eventRule.eventName
            error.description
        }

        override val type: Type
            get() = TrackingResponse::class.java
    }
}
