/*
 * Adds the article id to the base request URI as an articleId query parameter.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri

/**
 * @hide
 */
internal class ArticleStatement(val articleId: Long) : StatementRequest() {

    override fun buildUri(): Uri.Builder {

        return super.buildUri().appendQueryParameter("articleId", articleId.toString())
    }
}
