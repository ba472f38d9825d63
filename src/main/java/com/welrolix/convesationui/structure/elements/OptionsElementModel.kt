/*
 * Element model that adds a non-null list of statement options.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.StatementOption

interface OptionsElementModel : ElementModel {
    val elemOptions: List<StatementOption>
}
