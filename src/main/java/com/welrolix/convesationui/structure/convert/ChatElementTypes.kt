/*
 * Translates numeric stored type codes into element classes, and element classes into the
 * statement classes they wrap.
 */
package com.welrolix.convesationui.structure.convert

import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.structure.elements.SystemMessageElement
import com.welrolix.convesationui.views.chatelement.UploadElement
import com.welrolix.convesationui.views.chatelement.UploadStatement
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.sdkcore.model.SearchResult

/**
 * Only codes 1 to 5 and 9 have their own class. Any other code, for example 7, falls back to
 * StoredElement.
 */
fun typeToChatElementClass(storableElement: StorableChatElement): Class<*> = storableElement.run {

    when(type){
        1 -> OutgoingElement::class.java
        2 -> IncomingStatementElement::class.java
        3 -> CarouselElement::class.java
        4 -> SystemMessageElement::class.java
        5 -> FeedbackElement::class.java
        9 -> UploadElement::class.java
        else -> StoredElement::class.java
    }
}


/**
 * The match is by exact class identity, so a subclass of these elements gets SearchResult.
 * CarouselElement and IncomingStatementElement both wrap BotStatement.
 */
fun <T : Class<ChatElement>> T.statementType(): Class<*> = when(this){

    UploadElement::class.java -> UploadStatement::class.java
    OutgoingElement::class.java -> StatementRequest::class.java
    CarouselElement::class.java,
    IncomingStatementElement::class.java -> BotStatement::class.java
    else -> SearchResult::class.java
}
