/*
 * Declares which notification names it wants and handles each one through a dispatcher.
 */
package com.welrolix.sdkcore.utils

interface Notifiable {

    fun notifications(): ArrayList<String>

    fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation)
}
