/*
 * ChatAction tied to a SearchResult statement; its init copies the statement's scope onto the
 * action, so the two always start in the same scope.
 */
package app.chat.action

import com.welrolix.sdkcore.model.SearchResult

class StatementAction(val statement: SearchResult, action: String, actionData: Any? = null, handledCallback: (() -> Unit)? = null)
    : ChatAction(action, actionData, handledCallback) {

    init {
        scope = statement.scope
    }
}
