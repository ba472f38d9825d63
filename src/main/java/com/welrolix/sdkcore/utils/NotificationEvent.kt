package com.welrolix.sdkcore.utils

/**
 * A notification name, matched by the dispatcher against what each Notifiable registered for,
 * with optional data for the receivers.
 */
open class NotificationEvent @JvmOverloads constructor(val notification: String, var data: Any? = null)
