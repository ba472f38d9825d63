/*
 * Builds a carousel item's option rows through OptionsView. It then hides the first row when that
 * row is the DUMMY placeholder, and copies the item's option background onto the row container.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import app.resources.ViewIds
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.convesationui.views.OptionsView
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

class CarouselOptionsAdapter : OptionsView() {

    companion object {
        const val Dummy = "DUMMY"
    }

    fun setOptions(layout: LinearLayout, innerOptions: List<StatementOption>?, optionLayoutRes: Int, itemProperties: OptionsProperties) {

        super.setOptions(layout, innerOptions, optionLayoutRes, ViewIds.c_item_inner_options_text, itemProperties)

        // Checked after super has built the rows. The childCount guard keeps getChildAt(0) from
        // running on an empty layout, and only the first option is tested.
        val isDummy: Boolean = (layout.childCount > 0) && innerOptions?.get(0)?.type == Dummy

        if (isDummy) layout.getChildAt(0).visibility = View.INVISIBLE

        itemProperties.optionsBackground?.run {
            val backgroundDrawable = if (this is ColorDrawable) this else null
            backgroundDrawable?.let { drawable ->
                drawable.constantState?.run {
                    layout.background = this.newDrawable()
                }
            }
        }

    }
}
