/*
 * Builds the content holder of outgoing chat bubbles: the override factory creates an outgoing
 * adapter, configure styles it, and the result is wrapped in a FileUploadContentElement. The init
 * block installs the SDK outgoing styling as the base configuration.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentViewHolder
import com.welrolix.convesationui.views.chatelement.ChatBubbleFactory
import com.welrolix.convesationui.views.chatelement.FileUploadContentElement

class OutgoingBubbleUIProvider: OutgoingElementUIProvider() {

    init {
        baseConfig = OutgoingBubbleUIConfig
    }

    internal override fun internal_getBubbleContentHolder(context: Context): BubbleContentViewHolder {
        // The cast needs configure to return a BubbleContentAdapter, or a ClassCastException is
        // thrown.
        val bubbleAdapter : BubbleContentAdapter = configure(overrideFactory.createOutgoing(context)) as BubbleContentAdapter
        return FileUploadContentElement(bubbleAdapter)
    }

    private object OutgoingBubbleUIConfig : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

        override fun invoke(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {

            ChatBubbleFactory.applySDKOutgoingCustomization(adapter)
            adapter.setTextAlignment(1, 16)

            return adapter
        }
    }

}
