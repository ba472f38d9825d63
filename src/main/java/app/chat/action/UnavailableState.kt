package app.chat.action

import com.welrolix.sdkcore.model.k_2

/**
 * State name "Unavailable" is capitalized, unlike "in_queue"; match exactly.
 */
class UnavailableState(val available: Boolean, unavailableReason: String,
                       scope: k_2, data: Any?) : ScopedState("Unavailable", scope, data)
