/*
 * ScopedState named "in_queue", holding queue position, an urgency flag, and an optional
 * identifier and label.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope

class QueuedState(var position: Int, private var urgent: Boolean, scope: NotificationScope) : ScopedState("in_queue", scope) {
    var identifier: String? = null
    var label: String? = null
}
