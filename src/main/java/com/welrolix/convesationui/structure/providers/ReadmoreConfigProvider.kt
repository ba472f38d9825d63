/*
 * Gives Readmore adapters their base look: the init block installs a baseConfig that sets 16-size
 * light sans-serif text in the dark text colour, start alignment, margins of 10, 6, 0 and 12, and
 * the incoming background colour. overrideFactory is Unit because this provider has no layout
 * factory. The lambda keeps the constructor's context.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

class ReadmoreConfigProvider(context: Context) : ElementUIProvider<Unit, ReadmoreAdapter, IncomingElementModel?>(){

   override var overrideFactory: Unit = Unit

    init {
        baseConfig = { adapter ->

            adapter.setReadmoreStyle(TextStyleConfig(16, ContextCompat.getColor(context, R.color.colorTextDark),
                    Typeface.create("sans-serif-light", Typeface.NORMAL)))
            adapter.alignReadmore(Gravity.START)
            adapter.setReadmoreMargin(10, 6, 0, 12)
            adapter.setReadmoreBackground(ColorDrawable(ContextCompat.getColor(context, R.color.incoming_back)))

            adapter
        }
    }

}
