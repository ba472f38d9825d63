/*
 * Supplies styling for persistent option elements: overrideFactory names the view holder layout
 * and its button id, and contentStyleConfig restyles a bubble content adapter with incoming-side
 * backgrounds and padding.
 */
package com.welrolix.convesationui.structure.providers

import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx

class ContentStyleProvider : ElementUIProvider<UIInfoFactory, Unit, Unit>() {

    override var overrideFactory: UIInfoFactory = object : UIInfoFactory{
        override fun info(): ChatElementLayout {
            return ChatElementLayout (R.layout.viewholder_persistent_option, R.id.persistent_option_button)
        }
    }

    var optionsStyleConfig = TextStyleConfig.empty()
    /**
     * A null adapter is returned untouched; otherwise the text gets toPx(10) padding on every
     * side, the bubble gets only a toPx(5) bottom pad, and the same adapter is returned for
     * chaining.
     */
    var contentStyleConfig: (ExtendedBubbleContentUIAdapter?) -> ExtendedBubbleContentUIAdapter? = {adapter ->

        if (adapter != null) {
            adapter.setTextBackground(ContextCompat.getDrawable(adapter.uiContext, R.drawable.incoming_text_back))
            adapter.setBackground(ContextCompat.getDrawable(adapter.uiContext, R.drawable.incoming_persistent_back))
            adapter.setTextPadding(toPx(10), toPx(10), toPx(10), toPx(10))
            adapter.setBubblePadding(0, 0, 0, toPx(5))
        }

        adapter
    }
}
