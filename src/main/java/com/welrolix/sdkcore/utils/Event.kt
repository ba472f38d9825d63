/*
 * Carries an event type, optional mutable data and an optional follow-up callback.
 */
package com.welrolix.sdkcore.utils

open class Event(val type: String, var data: Any? = null, val postEvent: (() -> Unit)? = null)
