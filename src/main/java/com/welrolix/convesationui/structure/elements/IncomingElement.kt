package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

open class IncomingElement : StoredElement, IncomingElementModel {

    @Suppress("SpellCheckingInspection")
    constructor(type: Int = 2, statement:SearchResult): super(type, statement, 99)

    constructor(type:Int = 2, scope: NotificationScope): super(type, scope = scope)

    override val elemType: Int get() = elementType()
}
