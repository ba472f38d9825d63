/*
 * Callback that receives a chosen statement option with its position.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.conversation.statement.StatementOption

interface OptionActionListener {
    fun onSelected(option: StatementOption, position: Int)
}
