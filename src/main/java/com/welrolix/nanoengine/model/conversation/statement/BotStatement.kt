/*
 * Models one bot reply in a conversation: its response type, article and feedback data, error,
 * multi-answer items, entity tokens, actions, and quick and persistent options held in a
 * StatementOptions. Text assigned through the text property goes through
 * HtmlLinkProcessor.updateLinkedArticles. Once the reply is filled, decode takes a TokenEncoder
 * and rewrites the text, the statement, each action text, each quick option text and each token
 * string in place. isEmpty counts the reply as empty only when the text, the options, the
 * multi-answers and the statement are all missing.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.Action2
import com.welrolix.nanoengine.HtmlLinkProcessor
import com.welrolix.nanoengine.TokenEncoder
import com.welrolix.nanoengine.channel.EntityToken
import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import com.welrolix.sdkcore.utils.SdkError

@Suppress("MemberVisibilityCanBePrivate")
class BotStatement : BaseStatement {

    companion object {
        const val MissingEntities = "missingClientEntities"
        const val ContextDialog = "contextDialog"
        const val Error = "error"
        const val FeedbackResponse = "feedbackResponse"
        const val Carousel = "carousel"
        const val Normal = "normal"
        const val Live = "live"
        const val MultiChoice = "multichoice"
    }

    var responseType: String? = null
    var articleId: Long = 0
    var statement: String? = null
    var feedbackMeta: FeedbackState? = null
    var articleMeta: ArticleMeta? = null
    var error: SdkError? = null
    /**
     * False whenever feedbackMeta is null, so callers never handle a nullable flag.
     */
    val feedbackEnabled: Boolean
        get() = feedbackMeta?.isEnabled ?: false

    /**
     * Gson fills this list from either a "multiAnswers" or an "items" JSON key.
     */
    @SerializedName(value = "multiAnswers", alternate = ["items"])
    var multiAnswers: ArrayList<MultiAnswerItem> = arrayListOf()
    var missingEntities: ArrayList<String> = arrayListOf()

    override var text: String
        get() = super.text
        set(value) {
            // Blank or whitespace-only input is stored as "". Other input has its linked articles
            // rewritten, and a null result from the processor is also stored as "".
            super.text = if (value.isBlank()) ""
            else HtmlLinkProcessor.updateLinkedArticles(value) ?: ""
        }

    var tokens: Array<EntityToken> = arrayOf()
    val actions: ArrayList<Action2> = arrayListOf()

    var optionsHandler: StatementOptions = StatementOptions()

    /**
     * Returns an empty list when the handler has none, while quickOptions below stays nullable.
     */
    val persistentOptions: List<StatementOption>
        get() = optionsHandler.persistentOptions ?: emptyList()

    val quickOptions: List<StatementOption>?
        get() = optionsHandler.quickOptions

    var statementRequest: StatementRequest? = null

    @JvmOverloads
    constructor(
            text: String = "",
            timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
            scope: NotificationScope = NotificationScope.NanoBotScope
    ) : super(text, timestamp, scope)

    /**
     * Takes its scope from the given request and keeps a reference to that request.
     */
    constructor(
            text: String = "",
            statementRequest: StatementRequest)
            : super(text, statementRequest.scope) {
        this.statementRequest = statementRequest
    }

    constructor(
            text: String,
            scope: NotificationScope
    ) : super(text, scope)

    fun addAction(action: Action2) {
        this.actions.add(action)
    }

    /**
     * Assigning text here runs the text setter above, so the decoded text is also link-processed.
     * The other fields are assigned directly.
     */
    fun decode(statementTokenizer: TokenEncoder) {
        text = statementTokenizer.decode(text)
        statement = statementTokenizer.decode(statement)
        actions.forEach { it.text = statementTokenizer.decode(it.text) }
        optionsHandler.quickOptions?.forEach { it.setText(statementTokenizer.decode(it.text)) }
        tokens.forEach { it.token = statementTokenizer.decode(it.token) }
    }

    /**
     * Example: text "  " with no options, no multi-answers and a null statement gives true. A
     * non-empty statement on its own makes it false.
     */
    fun isEmpty(): Boolean = text.isBlank() && !optionsHandler.hasOptions() && multiAnswers.isEmpty() && statement.isNullOrEmpty()

    fun setPersistentOptions(options: List<StatementOption>) {
        optionsHandler.persistentOptions = options
    }

    /**
     * Sets the request and returns this so the call can be chained.
     */
    fun statementRequest(sRequest: StatementRequest): BotStatement {
        this.statementRequest = sRequest
        return this
    }
}
