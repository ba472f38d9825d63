/*
 * Holds settings for a close button: text, drawable, gravity position, margins and padding. The
 * no-arg constructor leaves every field null. The Context constructor fills defaults: a close
 * icon, a top-end position, and margins and padding converted to px.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

class CloseButtonConfig {

    var closeText: String? = null

    /**
     * Both arrays use left, top, right, bottom order and can be replaced only through setMargin
     * and setPadding.
     */
    internal var margin: IntArray? = null; private set
    internal var padding: IntArray? = null ; private set
    var drawable: DrawableConfig? = null
    var position : Int? = null

    constructor()

    constructor(context: Context) : this() {
        drawable = DrawableConfig(ContextCompat.getDrawable(context, R.drawable.baseline_close_black_18))
        position = Gravity.END or Gravity.TOP

        setMargin(toPx(6), toPx(8), toPx(6), toPx(8))
        setPadding(toPx(2), toPx(2), toPx(2), toPx(2))
    }

    fun setMargin(left: Int = 0, top : Int = 0, right : Int = 0, bottom: Int = 0) {
        margin = intArrayOf(left, top, right, bottom)
    }

    fun setPadding(left: Int = 0, top : Int = 0, right : Int = 0, bottom: Int = 0) {
        padding = intArrayOf(left, top, right, bottom)
    }

}
