/*
 * Event keyed "operator" carrying an action name and a data payload.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.Event

class OperatorEvent(val action: String, scope: NotificationScope, data: Any?): Event("operator", data)
