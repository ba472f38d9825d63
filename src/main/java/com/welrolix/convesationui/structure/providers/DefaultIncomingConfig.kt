/*
 * Supplies the default base configuration for incoming bubble adapters by handing each adapter to
 * ChatBubbleFactory's SDK incoming customization.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.ChatBubbleFactory

object DefaultIncomingConfig : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    override fun invoke(ui: BubbleContentUIAdapter): BubbleContentUIAdapter
            = ChatBubbleFactory.applySDKIncomingCustomization(ui)
}
