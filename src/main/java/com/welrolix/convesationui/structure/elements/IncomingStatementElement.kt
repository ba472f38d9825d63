/*
 * Wraps a chat statement as an incoming element and exposes the fields of a BotStatement (article
 * id, feedback state, text and option lists) as properties of the element. Each access casts
 * chatStatement to BotStatement again. When the statement is of another type, getters fall back to
 * null, 0 or an empty StatementOptions, and setters do nothing. The option queries all go through
 * optionsHandler, which is read from and written back to the statement, and the elem* overrides
 * pass these values on through IncomingElementModel.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.FeedbackState
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOptions
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

open class IncomingStatementElement : IncomingElement, IncomingElementModel {

    protected val statementResponse: BotStatement?
        get() = this.chatStatement as? BotStatement

    /**
     * Writes take effect only when the statement is a BotStatement; otherwise the getter hands out
     * a new empty StatementOptions on each read, so changes made to it are not kept.
     */
    private var optionsHandler: StatementOptions
        get() = statementResponse?.optionsHandler ?: StatementOptions()
        set(value) { statementResponse?.optionsHandler = value }
    
    var articleId: Long
        get() {
            val botStatement = this.chatStatement as? BotStatement
            // Reads as 0 when the statement is not a BotStatement.
            return botStatement?.articleId ?: 0
        }
        set(value) {
            val botStatement = this.chatStatement as? BotStatement
            botStatement?.articleId = value
        }
    
    var feedbackMeta : FeedbackState?
        get() {
            return this.statementResponse?.feedbackMeta
        }
        set(value) {
            this.statementResponse?.feedbackMeta = value
        }

    var statement: String?
        get() {
            return this.statementResponse?.statement
        }
        set(value) {
            this.statementResponse?.statement = value
        }

    constructor() : this(2)

    constructor(type: Int = ChatElement.IncomingElement) : super(type, NotificationScope.NanoBotScope)

    constructor(
        type: Int = ChatElement.IncomingElement,
        statement: SearchResult
    ) : super(type, statement)

    @JvmOverloads
    constructor(
        type: Int = ChatElement.IncomingElement,
        timestamp: Long,
        content: String,
        scope: NotificationScope,
        articleId: Long = 0,
        persistentOptions: List<StatementOption>? = null,
        quickOptions: List<StatementOption>? = null
    ) :
            super(
                type, BotStatement(
                    text = content,
                    timestamp = timestamp,
                    scope = scope
                )
            ) {
        // Runs after super has stored the new BotStatement, so both setters below reach it; quick
        // options are applied first, then persistent ones.
        this.optionsHandler = StatementOptions().withQuickOptions(quickOptions).withPersistentOptions(persistentOptions)
        this.articleId = articleId
    }

    constructor(element: StoredElement) : this(element.elementType(), element.chatStatement)

    fun clearQuickOptions() {
        optionsHandler.withQuickOptions(null)
    }

    /**
     * Built from articleId, so an element without a bot statement yields "0" rather than null.
     */
    override val elemArticleId: String?
        get() = this.articleId.toString()

    override val elemFeedbackValue: String?
        get() = this.feedbackMeta?.feedbackType

    override val elemPersistentOptions: List<StatementOption>?
        get() = this.persistentOptions

    override val elemType: Int
        get() = this.elementType()

    fun hasChannelOptions(): Boolean {
        return optionsHandler.hasChannelOptions()
    }

    fun hasInlineOptions(): Boolean {
        return optionsHandler.hasInlineOptions()
    }

    fun hasOptions(): Boolean {
        return optionsHandler.hasOptions()
    }

    /**
     * Maps a kind name to the matching check. "feedback" needs quick options whose first entry has
     * kind "feedback", and any unknown name falls back to whether there are options at all; for
     * example hasOptions("other") asks only for persistent options.
     */
    fun hasOptions(kind: String): Boolean {
        return when (kind) {
            "channel" -> hasChannelOptions()
            "inlineChoice" -> hasInlineOptions()
            "other" -> hasPersistentOptions()
            "feedback" -> hasQuickOptions() && quickOptions!![0].kind == "feedback"
            else -> hasOptions()
        }
    }

    fun hasPersistentOptions(): Boolean {
        return optionsHandler.hasPersistentOptions()
    }

    fun hasQuickOptions(): Boolean {
        return optionsHandler.hasQuickOptions()
    }

    fun persistInlineOptions() {
        optionsHandler.persistInlineOptions()
    }

    val optionsKind: String? get() = optionsHandler.getOptionsKind()

    val persistentOptions: List<StatementOption>? get() = optionsHandler.persistentOptions

    val quickOptions: List<StatementOption>? get() = optionsHandler.quickOptions

}
