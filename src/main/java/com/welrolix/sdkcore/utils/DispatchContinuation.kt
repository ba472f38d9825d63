/*
 * Passed to Notifiable.onNotify to forward a notification or to unregister a Notifiable.
 */
package com.welrolix.sdkcore.utils

interface DispatchContinuation {

    fun notify(notification: NotificationEvent)

    fun unregister(notifiable: Notifiable)
}
