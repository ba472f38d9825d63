/*
 * Wraps an sdkcore NotificationEvent inside a chat-side Event keyed "notification".
 */
package app.chat.action

import com.welrolix.sdkcore.utils.Event

class NotificationEvent(val notification: com.welrolix.sdkcore.utils.NotificationEvent) : Event("notification")
