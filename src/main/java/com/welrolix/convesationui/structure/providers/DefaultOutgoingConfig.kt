/*
 * Supplies the default base configuration for outgoing bubble adapters; invoking it passes the
 * adapter to ChatBubbleFactory's SDK outgoing customization and returns that result.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.ChatBubbleFactory

object DefaultOutgoingConfig : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    override fun invoke(ui: BubbleContentUIAdapter): BubbleContentUIAdapter {
        return ChatBubbleFactory.applySDKOutgoingCustomization(ui)
    }
}
