/*
 * A request that posts its postback text under the key postback and derives postbackArticleId
 * through getArticleId when the postback changes. kind and postback also act as chainable setters
 * that return this.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri
import com.welrolix.nanoengine.TokenEncoder

internal class PostbackStatement : StatementRequest {

    var postbackArticleId: Long = 0L
        private set
    var kind: String = "none"
        private set
    var postback: String = ""
        set(value) {
            // re-extract the article id only for a new, non blank postback
            value.takeIf { it.isNotBlank() && it != field }?.let {
                postbackArticleId = getArticleId(it)
            }
            // Setting a blank postback stores the blank text but keeps the earlier
            // postbackArticleId.
            field = value
        }


    constructor() : super()

    constructor(base: Uri) : super(base)
    
    fun kind(kind: String) = this.also {
        it.kind = kind
    }

    fun postback(postbackText: String) = this.also {
        postback = postbackText
    }


    override val postKey: String
        get() = "postback"

    override val postValue: String
        get() = postback


    override fun encode(statementTokenizer: TokenEncoder): StatementRequest {
        return this
    }


}
