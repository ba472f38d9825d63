/*
 * Stored element for outgoing messages. Content-based constructors wrap the text in a
 * SourcedStatement with its timestamp and scope, then delegate to the statement constructor,
 * defaulting to status -1, the OutgoingElement type, UnknownScope and a freshly generated
 * timestamp.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class OutgoingElement : StoredElement, OutgoingElementModel {

    constructor() : super(ChatElement.OutgoingElement)

    constructor(type: Int) : super(type)

    constructor(type: Int = ChatElement.OutgoingElement, statement: SearchResult, status: Int = -1) : super(type, statement, status)

    /**
     * JvmOverloads gives Java callers overloads that drop trailing default parameters.
     */
    @JvmOverloads
    constructor(content: String,
                scope: NotificationScope = NotificationScope.UnknownScope,
                timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
                status: Int = -1,
                elementType: Int = ChatElement.OutgoingElement) : this(elementType, SourcedStatement(content, timestamp,scope), status)

    /**
     * Same result as the previous constructor, but timestamp comes first and scope is required.
     */
    @JvmOverloads
    constructor(timestamp: Long, content: String, scope: NotificationScope, status: Int = -1, elementType: Int = ChatElement.OutgoingElement) : this(elementType, statement =  SourcedStatement(text = content, timestamp = timestamp, scope = scope), status = status)

    override val elemType: Int get() = super<StoredElement>.elemType
}
