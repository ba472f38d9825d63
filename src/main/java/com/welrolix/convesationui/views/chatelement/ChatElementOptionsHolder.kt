/*
 * Shows the quick options of an incoming statement in an optional options view, and passes
 * adapter, view and clear calls on to that view. Construction and update both go through
 * updateOptions, so data that is not an IncomingStatementElement sends null to setItems. Every
 * call does nothing when no options view was given.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.View
import com.welrolix.convesationui.adapter.OptionsAdapter
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.sdkcore.utils.ViewHolder

open class ChatElementOptionsHolder(private val optionsView: ChatElementOptionsAdapter? = null, dataElement : StoredElement? = null) : ViewHolder, ElementOptionsHandler {
    init {
        updateOptions(dataElement as? IncomingStatementElement)
    }

    private fun updateOptions(dataElement: IncomingStatementElement?) {
        optionsView?.setItems(dataElement?.quickOptions)
    }

    override val view: View?
        get() = optionsView?.view

    override fun setOptionsAdapter(adapter: OptionsAdapter) {
        optionsView?.setOptionsAdapter(adapter)
    }

    override fun update(data: Any?) {
        updateOptions(data as? IncomingStatementElement)
    }

    override fun clear() {
        // Runs the interface's own clear first, then empties the options view.
        super.clear()
        optionsView?.clear()
    }
}
