/*
 * Extends the bubble content adapter with a read-more control, which implementers show or hide and
 * configure from an incoming element's model, and an optional container for option views.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.ViewGroup
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.providers.ReadmoreConfigProvider
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter

interface ExtendedBubbleContentAdapter : BubbleContentAdapter, ExtendedBubbleContentUIAdapter {

    fun updateReadmore(uiConfigurations: ReadmoreConfigProvider?, model: IncomingElementModel?)

    val optionsContainer: ViewGroup?

    fun enableReadmore(visible: Boolean, onPressed: (()->Unit)?)
}
