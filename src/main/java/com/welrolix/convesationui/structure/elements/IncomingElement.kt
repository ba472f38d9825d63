/*
 * Stored element for incoming messages, built from a statement or a scope.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

open class IncomingElement : StoredElement, IncomingElementModel {

    /**
     * Built from a statement, status is 99; built from a scope, it stays -1.
     */
    @Suppress("SpellCheckingInspection")
    constructor(type: Int = ChatElement.IncomingElement, statement:SearchResult): super(type, statement, 99)

    constructor(type:Int = ChatElement.IncomingElement, scope: NotificationScope): super(type, scope = scope)

    override val elemType: Int get() = elementType()
}
