package app.chat.action

import com.welrolix.sdkcore.utils.e

/**
 * Type "notification"; the notification is kept here, not passed down.
 */
class NotificationEvent(val notification: com.welrolix.sdkcore.utils.l_2) : e("notification")
