/*
 * Holds an optional drawable with its compound padding, starting at getDp(5), and its location,
 * starting at 0.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.sdkcore.utils.getDp

class DrawableConfig(var drawable: Drawable? = null) {

    var compoundDrawablesPadding: Int? = getDp(5)
    var drawableLocation: Int? = 0

}
