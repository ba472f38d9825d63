/*
 * Holds three background drawables and the padding and margin arrays used by the autocomplete
 * input. The context constructor loads bundled drawables and default spacing; the copy constructor
 * takes another config's values. It sends arrays through the setters, so each config keeps its own
 * four-element copy while the drawables stay shared.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

open class PopupUIConfig : CustomedAutocompleteUIConfig {

    lateinit var belowPopupBackground: Drawable
    lateinit var abovePopupBackground: Drawable
    lateinit var noPopupBackground: Drawable

    // stores a copy of the first four values
    var padding: IntArray = intArrayOf()
        set(value) {
            // sliceArray(0..3) needs at least four entries; index 3 of margin is what the snack
            // positioning adds as its bottom offset.
            field = value.sliceArray(0..3).also { it.fill(0, minOf(value.size - 1, 3), 3) }
        }

    // stores a copy of the first four values
    var margin: IntArray = intArrayOf()
        set(value) {
            field = value.sliceArray(0..3).also { it.fill(0, minOf(value.size - 1, 3), 3) }
        }

    internal constructor(context: Context): super(context) {
        belowPopupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_bottom)!!
        abovePopupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_top)!!
        noPopupBackground = ContextCompat.getDrawable(context, R.drawable.user_input_background)!!
        padding = intArrayOf(0, 0, toPx(8), 0)
        // The bottom entry defaults to 0, so by default the snack sits directly on top of the
        // input view.
        margin = intArrayOf(toPx(5), toPx(20), toPx(5), 0)
    }

    internal constructor(uiConfig: PopupUIConfig): super(uiConfig) {
        belowPopupBackground = uiConfig.belowPopupBackground
        abovePopupBackground = uiConfig.abovePopupBackground
        noPopupBackground = uiConfig.noPopupBackground
        padding = uiConfig.padding
        margin = uiConfig.margin
    }

}
