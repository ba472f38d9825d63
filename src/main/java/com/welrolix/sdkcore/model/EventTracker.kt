/*
 * Single-method contract for sending an EventParams to tracking.
 */
package com.welrolix.sdkcore.model

interface EventTracker {
    fun trackEvent(eventParams: EventParams)
}
