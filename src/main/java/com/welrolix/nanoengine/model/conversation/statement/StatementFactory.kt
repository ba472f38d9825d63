/*
 * Builds outgoing StatementRequest objects. A tapped quick option becomes a postback statement. A
 * search result is converted by type: an existing StatementRequest comes back unchanged, a
 * SourcedStatement is copied along with its source, and any other result becomes a plain request
 * built from its text, timestamp and scope.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.SearchResult

internal object StatementFactory {

    @JvmStatic
    fun create(quickOption: StatementOption): StatementRequest {
        // A null postback or null text becomes "". The option text serves both as the buttonText
        // query and as the statement.
        return PostbackStatement()
            .postback(quickOption.postback ?: "")
            .kind(quickOption.kind)
            .appendQuery("buttonText", quickOption.text ?: "")
            .statement(quickOption.text ?: "")
    }

    @JvmStatic
    fun create(chatStatement: SearchResult): StatementRequest =
        when (chatStatement) {
            is StatementRequest -> chatStatement
            is SourcedStatement -> StatementRequest(chatStatement)
            else -> {
                chatStatement.javaClass.name
                StatementRequest(chatStatement.text, chatStatement.timestamp, chatStatement.scope)
            }
        }
}
