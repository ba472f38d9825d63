/*
 * Describes how system messages are laid out and bound. The factory reports a regular layout and a
 * removable layout, and both use the same text view id. The provider wraps an inflated view in a
 * BubbleTextViewHolder tied to a UIElementController. Replacing overrideFactory swaps the layouts
 * it reports.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View
import app.resources.LayoutIds
import app.resources.ViewIds
import ui.viewholder.BubbleTextViewHolder
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController

class SystemElementUIProvider(context: Context): ElementUIProvider<SystemElementUIProvider.SystemFactory, SystemElementAdapter, Unit>() {

    override var overrideFactory: SystemFactory = SystemFactory.DefaultSystemFactory()

    fun internal_getSystemViewHolder(view: View, controller: UIElementController): ElementViewHolder = BubbleTextViewHolder(view, controller)

    interface SystemFactory: UIInfoFactory{

        override fun info() = ChatElementLayout(
            LayoutIds.system_message_regular
            , ViewIds.message_textview
        )
        fun removableSystemInfo() = ChatElementLayout(
            LayoutIds.system_message_removable
            , ViewIds.message_textview
        )

        open class DefaultSystemFactory : SystemFactory
    }
}
