package app.chat.action

import com.welrolix.sdkcore.model.k_2

/**
 * Builds the ChatEvent for the given scope.
 */
interface RequestFactory {
    fun create(scopeType: k_2): ChatEvent
}
