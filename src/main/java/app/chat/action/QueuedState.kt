package app.chat.action

import com.welrolix.sdkcore.model.k_2

/**
 * Always reported as state "in_queue"; position can change in place.
 */
class QueuedState(var position: Int, private var urgent: Boolean, scope: k_2) : ScopedState("in_queue", scope) {
    var identifier: String? = null
    var label: String? = null
}
