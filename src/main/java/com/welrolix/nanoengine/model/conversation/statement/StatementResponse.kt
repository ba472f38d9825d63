/*
 * Represents a statement that came back from the server. It holds the display text, the options,
 * the entities, the article and feedback metadata, and the actions. Every text assignment goes
 * through updateLinkedArticles. decode runs a tokenizer over each text-bearing field. Quick and
 * persistent options are delegated to OptionsHandler. isEmpty decides whether there is anything to
 * show.
 */
package com.welrolix.nanoengine.model.conversation.statement

import androidx.annotation.StringDef
import com.welrolix.nanoengine.Action
import com.welrolix.nanoengine.StatementTokenizer
import com.welrolix.nanoengine.model.Token
import com.welrolix.nanoengine.updateLinkedArticles
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.TimeUtils
import conversation.MultiAnswer
import te.c_2

/**
 * Statement response class.
 *
 * Response implementation of the Statement class.
 * Primary fields are:
 *
 * text: "" - The relevant to display message
 * quickOptions: [QuickOption] - Quick options the server sends with the response
 * error: [NRError] - Error object.
 */

class StatementResponse : Statement {

    @JvmOverloads
    constructor(text: String = "", timestamp: Long = TimeUtils.generateTimestamp(), scope: StatementScope = StatementScope.NanoBotScope)
            : super(text, timestamp, scope)

    /**
     * Takes its scope from the request and keeps the request for later use.
     */
    constructor(text: String = "", statementRequest: ConversationRequest) : super(text, statementRequest.scope) {
        this.statementRequest = statementRequest
    }

    internal constructor(text: String, scope: StatementScope) : super(text, scope)

    var responseType: String? = null
    @c_2(value = "multiAnswers", alternate = ["items"])
    var multiAnswers: ArrayList<MultiAnswer> = arrayListOf()
    var missingEntities: ArrayList<String> = arrayListOf()
    var error: NRError? = null
    /**
     * 0 means no article id has been set.
     */
    var articleId: Long = 0L
    var statement: String? = null
    var tokens: Array<Token> = arrayOf()
    var articleMeta: ArticleMeta? = null
    var feedbackMeta: FeedbackMeta? = null
    val actions: ArrayList<Action> = arrayListOf()
    var optionsHandler: OptionsHandler = OptionsHandler()
    var statementRequest: ConversationRequest? = null

    
    /**
     * A blank value is stored as "" without calling updateLinkedArticles; any other value is
     * stored as that function returns it.
     */
    override var text: String
        get() = super.text
        set(value) {
            super.text = (if (value.isBlank()) null else value)?.let { updateLinkedArticles(it) } ?: ""
        }

    fun addAction(action: Action) {
        actions.add(action)
    }

    /**
     * Returns this same instance so calls can be chained.
     */
    fun statementRequest(sRequest: ConversationRequest): StatementResponse = this.apply {
        this.statementRequest = sRequest
    }

    /**
     * Decode function:
     *
     * Decodes the response texts with the given tokenizer.
     */

    fun decode(statementTokenizer: StatementTokenizer) {
        // Assigning text goes through the setter, so the decoded text passes through
        // updateLinkedArticles again.
        text = statementTokenizer.decode(text)
        statement = statementTokenizer.decode(statement)
        actions.forEach {
            it.text = statementTokenizer.decode(it.text)
        }
        // A null quick-option list is skipped.
        optionsHandler.quickOptions?.forEach {
            it.text = statementTokenizer.decode(it.text)
        }

        tokens.forEach {
            it.token = statementTokenizer.decode(it.token)
        }
    }

    /**
     * True only when the text is blank, there are no options, statement is null or empty, and
     * there are no multiAnswers; actions, tokens and error are not checked.
     */
    fun isEmpty(): Boolean {
        return text.isBlank() && !optionsHandler.hasOptions()
                && statement.isNullOrEmpty() && multiAnswers.isEmpty()
    }

    /**
     * With no feedbackMeta, feedback counts as disabled.
     */
    fun getFeedbackEnabled(): Boolean = feedbackMeta?.isEnabled ?: false

    fun getPersistentOptions(): List<QuickOption> = this.optionsHandler.persistentOptions
    fun setPersistentOptions(options: List<QuickOption>) {
        this.optionsHandler.persistentOptions = options
    }

    fun getQuickOptions(): List<QuickOption>? = this.optionsHandler.quickOptions

    companion object {

        /**
         * These are the allowed values for responseType; the annotation keeps RUNTIME retention.
         */
        const val MultiChoice = "multichoice"
        const val Carousel = "carousel"
        const val MissingEntities = "missingClientEntities"
        const val Live = "live"
        const val ContextDialog = "contextDialog"
        const val Normal = "normal"
        const val Error = "error"
        const val FeedbackResponse = "feedbackResponse"

        @Retention(AnnotationRetention.RUNTIME)
        @StringDef(MultiChoice, Carousel, MissingEntities, Live, ContextDialog, Normal, Error, FeedbackResponse)
        annotation class ResponseType
    }
}
