/*
 * Holds a list of statement options together with the search result they belong to, and serves
 * them through OptionsElementModel, with a missing list read as empty and the scope taken from
 * that result.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult

class OptionsElement(
        var options: List<StatementOption>? = null,
        statement: SearchResult
) : ChatElement(6), OptionsElementModel {

    var statementResponse: SearchResult = statement

    override val elemOptions: List<StatementOption>
        get() = options ?: emptyList()

    override val elemScope: NotificationScope
        get() = statementResponse.scope
}
