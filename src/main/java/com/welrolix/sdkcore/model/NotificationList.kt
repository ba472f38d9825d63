/*
 * Extends Notification with a mutable string list, defaulting the timestamp to the synced current
 * time instead of a generated one.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class NotificationList(var notifications:ArrayList<String>, text: String,
                            scope: NotificationScope = NotificationScope.UnknownScope,
                            timestamp: Long = IdAndTimeGenerator.syncedCurrentTimeMillis()) :
    Notification(text, scope, timestamp)
