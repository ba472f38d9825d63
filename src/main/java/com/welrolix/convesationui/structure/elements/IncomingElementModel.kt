/*
 * Model for incoming elements: it reports type code 2, the same value as
 * ChatElement.IncomingElement, and defaults the feedback value, article id and persistent options
 * to null.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.StatementOption

private const val INCOMING_STATEMENT = 2

interface IncomingElementModel : ElementModel {
    override val elemType: Int
        get() = INCOMING_STATEMENT

    val elemFeedbackValue: String?
        get() = null

    val elemArticleId: String?
        get() = null

    val elemPersistentOptions: List<StatementOption>?
        get() = null
}
