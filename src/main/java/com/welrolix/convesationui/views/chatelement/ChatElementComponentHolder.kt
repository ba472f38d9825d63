/*
 * Declares how a chat element component is aligned and given margins; the quick options adapter
 * and element controller setters default to doing nothing.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.OptionsAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

interface ChatElementComponentHolder : ViewHolder {
    fun setComponentAlignment(alignment: Int)
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)
    fun setQuickOptionsAdapter(adapter: OptionsAdapter): Any? = null

    fun setElementController(elementController: UIElementController?) {}
}
