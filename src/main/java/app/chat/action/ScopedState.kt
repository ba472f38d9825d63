package app.chat.action

import com.welrolix.sdkcore.model.k_2
import com.welrolix.sdkcore.utils.e

/**
 * Every subclass reports type "state"; scope defaults to UnknownScope.
 */
open class ScopedState(val state: String, var scope: k_2 = k_2.UnknownScope,
                         actionData: Any? = null, callback: (() -> Unit)? = null) : e("state", actionData, null)
