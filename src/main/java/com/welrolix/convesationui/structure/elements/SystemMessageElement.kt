/*
 * Creates system message elements. The first two constructors pack content, timestamp and scope
 * into a SearchResult and pass it on with type ChatElement.SystemMessageElement, generating a
 * timestamp when none is given. The third lets a caller choose another type, and the no-argument
 * one passes only the type.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class SystemMessageElement : OutgoingElement, SystemMessageElementModel {

    constructor(content: String, scope: NotificationScope, timestamp: Long = IdAndTimeGenerator.generateTimestamp())
            : this(statement = SearchResult(content, timestamp, scope))

    constructor(timestamp: Long, content: String, scope: NotificationScope)
            : this(statement = SearchResult(content, timestamp, scope))

    constructor(type: Int = ChatElement.SystemMessageElement, statement: SearchResult) : super(type, statement)

    constructor() : super(ChatElement.SystemMessageElement)
}
