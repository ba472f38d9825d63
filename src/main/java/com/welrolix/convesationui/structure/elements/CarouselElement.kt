/*
 * Represents a bot carousel message whose cards are kept in the multiAnswers list of the wrapped
 * statement response, reached through the items property. The constructors either wrap an existing
 * statement or stored element, or build a BotStatement from content, timestamp, scope, article id
 * and quick options and then copy the given items into it. Both element-type properties report the
 * carousel type code.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOptions
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

open class CarouselElement : IncomingStatementElement, CarouselElementModel {


    /**
     * When statementResponse is null, reads return a new empty list and assignments are ignored.
     */
    var items: ArrayList<MultiAnswerItem>
        get() = statementResponse?.multiAnswers ?: arrayListOf()
        set(value) {
            statementResponse?.multiAnswers = value
        }

    constructor() : super(ChatElement.CarouselElement)

    constructor(statement: SearchResult) : super(ChatElement.CarouselElement, statement)


    constructor(element: StoredElement) : this(element.chatStatement)

    @JvmOverloads
    constructor(
        timeStamp: Long,
        content: String,
        scope: NotificationScope = NotificationScope.NanoBotScope,
        articleId: Long = 0,
        options: List<StatementOption>? = null,
        items: ArrayList<MultiAnswerItem> = ArrayList()) : this(
        BotStatement(content, timeStamp, scope).apply {

            this.articleId = articleId

            optionsHandler = StatementOptions().withQuickOptions(options)

        }) {
        // This is assigned after delegation so the setter can reach the response of the
        // BotStatement that was just built.
        this.items = items
    }

    override val elemCarouselItems: List<MultiAnswerItem>
        get() = items

    override val elemType: Int
        get() = ChatElement.CarouselElement
}
