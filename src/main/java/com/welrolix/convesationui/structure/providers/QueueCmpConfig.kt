/*
 * Styles a queue-position component. It sets a ColorDrawable background in the system message
 * colour, a text style with the light text colour and fixed padding, and places the component on
 * top. It then returns the same adapter, so it can serve as baseConfig.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.views.QueueCmpAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import ui.R

class QueueCmpConfig(private val context: Context) : (QueueCmpAdapter) -> QueueCmpAdapter {

    override fun invoke(ui: QueueCmpAdapter): QueueCmpAdapter {

        ui.setBackground(ColorDrawable(ContextCompat.getColor(context, R.color.system_message_back)))
        ui.setTextStyle(TextStyleConfig(12, ContextCompat.getColor(context, R.color.colorTextLight)))
        ui.setPadding(12, 5, 12, 5)
        ui.locateOnTop()

        return ui
    }
}
