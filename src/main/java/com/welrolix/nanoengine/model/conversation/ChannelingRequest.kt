/*
 * Builds a request to the channeling endpoint for a single article. Every field is stored as a
 * string in the inherited queries map. On creation, init copies the account, kb and context from
 * the BotAccount and sets the encoded path.
 */
package com.welrolix.nanoengine.model.conversation

import androidx.annotation.StringDef
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.ConversationRequest

class ChannelingRequest(botAccount: BotAccount, articleId: Long) : ConversationRequest() {

    /**
     * The nullable setters ignore null, so a key that is already set can't be cleared through
     * them.
     */
    var requestText: String?
        get() = queries["text"] as String?
        set(value) {if (value != null) queries.put("text", value)}

    /**
     * Returns "MISSING" when the key is absent; init writes "MISSING" as well when the BotAccount
     * has no value.
     */
    var kb: String
        get() = queries["kb"] as String? ?: "MISSING"
        set(value) {queries.put("kb", value)}

    var account: String
        get() = queries["account"] as String? ?: "MISSING"
        set(value) {queries.put("account", value)}

    var clientState: String?
        get() = queries["clientState"] as String?
        set(value) {if (value != null) queries.put("clientState", value)}

    /**
     * Stored as a decimal string and parsed back, so 42 is stored as "42" and read as 42L; a
     * stored value that isn't numeric throws on read.
     */
    var articleId: Long?
        get() = (queries["articleId"] as String?)?.toLong()
        set(value) {if (value != null) queries.put("articleId", value.toString())}

    var context: String?
        get() = queries["context"] as String?
        set(value) {if (value != null) queries.put("context", value)}

    companion object {

        /**
         * These are the allowed values for clientState.
         */
        const val PositiveFeedback = "positiveFeedback"
        const val NegativeFeedback = "negativeFeedback"

        const val None = "none"
        const val ChatAvailable = "chatAvailable"
        const val ChatUnavailable = "chatUnavailable"

        @StringDef(PositiveFeedback, NegativeFeedback, None, ChatAvailable, ChatUnavailable)
        annotation class ClientState
    }

    init {
        this.account = botAccount.account ?: "MISSING"
        this.kb = botAccount.knowledgeBase ?: "MISSING"
        this.articleId = articleId
        // A null BotAccount context leaves the "context" key absent.
        this.context = botAccount.context
        this.setEncodedPath("api/channeling/v1/get")
    }
}
