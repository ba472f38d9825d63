/*
 * Applies only the non-null text properties to a TextView. When both gravities are given they are
 * combined with a bitwise or, otherwise whichever one is present is set.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setTextProperties(gravity: Int?, additionalGravity: Int?, textSize: Float?, textColor: Int?, typeface: Typeface?) {

    if (gravity != null && additionalGravity != null) {
        setGravity(gravity or additionalGravity)
    } else {
        gravity?.let { setGravity(it) }
        additionalGravity?.let { setGravity(it) }
    }

    textSize?.run { setTextSize(this) }
    textColor?.run { setTextColor(this) }
    typeface?.run { setTypeface(this) }
}
