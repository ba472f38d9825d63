/*
 * Builds the query map for the channeling endpoint from a bot account and an article id. Each
 * property reads and writes one entry in the inherited queries map. Account and kb read as MISSING
 * when their entry is absent. The nullable setters skip null, so any entry already in the map
 * stays. The init block fills the map and then sets the request path.
 */
package com.welrolix.nanoengine.channel.request

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest

class ChannelingRequest(botAccount: BotAccount, articleId: Long) : StatementRequest() {

    var account: String
        get() = queries["account"] as String? ?: "MISSING"
        set(account) {
            queries["account"] = account
        }

    var kb: String
        get() = queries["kb"] as String? ?: "MISSING"
        set(kb) {
            queries["kb"] = kb
        }

    var context: String?
        get() = queries["context"] as String?
        set(context) {
            if (context != null) queries["context"] = context
        }

    var requestText: String?
        get() = queries["text"] as String?
        set(text) {
            if (text != null) queries["text"] = text
        }

    var clientState: String?
        get() = queries["clientState"] as String?
        set(clientState) {
            if (clientState != null) queries["clientState"] = clientState
        }

    var articleId: Long?
        get() = queries["articleId"]?.let { it as String }?.toLong()
        set(articleId) {
            if (articleId != null) queries["articleId"] = articleId.toString()
        }

    init {
        // A null account or knowledge base is stored as the literal MISSING, not left out of the
        // map.
        this.account = botAccount.account ?: "MISSING"
        this.kb = botAccount.knowledgeBase ?: "MISSING"
        this.articleId = articleId
        // A null context leaves the map without a context entry.
        this.context = botAccount.context
        encodedPath = "api/channeling/v1/get"
    }

    companion object {

        const val None = "none"
        const val NegativeFeedback = "negativeFeedback"
        const val PositiveFeedback = "positiveFeedback"
        const val ChatAvailable = "chatAvailable"
        const val ChatUnavailable = "chatUnavailable"
    }

}
