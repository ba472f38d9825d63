/*
 * ScopedState named "Unavailable" that carries an availability flag and passes its scope and data
 * up.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope

class UnavailableState(val available: Boolean, unavailableReason: String,
                       scope: NotificationScope, data: Any?) : ScopedState("Unavailable", scope, data)
