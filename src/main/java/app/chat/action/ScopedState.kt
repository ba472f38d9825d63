/*
 * Base Event keyed "state" that carries a state name and a NotificationScope, which defaults to
 * UnknownScope, plus optional action data.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.Event

open class ScopedState(val state: String, var scope: NotificationScope = NotificationScope.UnknownScope,
                         actionData: Any? = null, callback: (() -> Unit)? = null) : Event("state", actionData, null)
