package app.chat.action

import com.welrolix.sdkcore.model.k_2
import com.welrolix.sdkcore.utils.e

/**
 * Type "operator"; only data reaches the base, action stays here.
 */
class OperatorEvent(val action: String, scope: k_2, data: Any?): e("operator", data)
