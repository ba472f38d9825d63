/*
 * Records the search results of one statement flow and an article id. startTrace clears only the
 * results, so getStartingStatement gives the text of the first result added since then, or null.
 */
package com.welrolix.convesationui.bot

import com.welrolix.sdkcore.model.SearchResult

internal class StatementTrace {

    private val statementsFlow = arrayListOf<SearchResult>()
    internal var tracedArticleId: Long = 0L

    fun startTrace() {
        statementsFlow.clear()
    }

    fun addTrace(statement: SearchResult) {
        statementsFlow.add(statement)
    }

    fun traceArticleId(articleId: Long) {
        tracedArticleId = articleId
    }

    fun getStartingStatement(): String? {
        return if (statementsFlow.isNotEmpty()) statementsFlow[0].text else null
    }
}
