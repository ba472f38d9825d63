/*
 * Builds view holders for outgoing chat bubbles. overrideFactory supplies the adapter, configure
 * adjusts it, and the result is wrapped in a BubbleContentViewHolder. A BubbleElementBuilder
 * places that holder into a reused or reflectively created ChatElementView, and the builder's
 * customized display goes into a BubbleViewHolder with the caller's controller. The init block
 * installs DefaultOutgoingConfig as baseConfig. The class is open and
 * internal_getBubbleContentHolder can be overridden, so subclasses can change how the content
 * holder is made.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.elements.OutgoingElementModel
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentViewHolder
import com.welrolix.convesationui.views.chatelement.ChatBubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import ui.viewholder.BubbleViewHolder

open class OutgoingElementUIProvider : ElementUIProvider<OutgoingElementUIProvider.OutgoingFactory, BubbleContentUIAdapter, OutgoingElementModel?>() {

    /**
     * Factory used to create the outgoing bubble adapters.
     */
    override var overrideFactory: OutgoingFactory = ChatBubbleFactory

    init {
        baseConfig = DefaultOutgoingConfig
    }

    private fun injectCustomOutgoingBubble(context: Context, data: StoredElement?): ChatElementComponentHolder {

        val builder = ChatElementView.BubbleElementBuilder().apply {
            bubbleView(internal_getBubbleContentHolder(context))
        }

        // prepareHolders must run before holders and chatElementView are read below.
        builder.prepareHolders(context)

        val elementView: ChatElementView = (builder.chatElementView as? ChatElementView)
            ?: ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context)

        // Entries with a null holder are skipped; data goes to each applied holder and is null
        // when the call comes from internal_getOutgoingViewHolder.
        for (entry in builder.holders) {
            if (entry.holder != null) {
                with(builder) { elementView.applyHolder(entry.holder!!, entry.id, data) }
            }
        }
        elementView.requestLayout()

        return builder.customizeDisplay(elementView)
    }

    /**
     * The configure result must be a BubbleContentAdapter, or the cast throws ClassCastException.
     */
    internal open fun internal_getBubbleContentHolder(context: Context): BubbleContentViewHolder
            = BubbleContentViewHolder(configure.invoke(overrideFactory.createOutgoing(context)) as BubbleContentAdapter)

    fun internal_getOutgoingViewHolder(context: Context, controller: UIElementController): ElementViewHolder {
        return BubbleViewHolder(injectCustomOutgoingBubble(context, null), controller)
    }

    /**
     * ChatBubbleFactory, the default overrideFactory, implements this interface.
     */
    interface OutgoingFactory {
        fun createOutgoing(context: Context): BubbleContentAdapter
    }
}
