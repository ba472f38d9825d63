/*
 * A NotificationList whose list holds the removal entries; its scope and timestamp defaults are
 * the same as NotificationList's.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class RemovalNotification(removalNotifications: ArrayList<String>, text: String,
                          scope: NotificationScope = NotificationScope.UnknownScope,
                          timestamp: Long = IdAndTimeGenerator.syncedCurrentTimeMillis()) :
    NotificationList(removalNotifications, text, scope, timestamp)
