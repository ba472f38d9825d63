/*
 * Bundles a status code with size, margin and four optional drawables, and icon returns the
 * drawable for the current code: 1, -1, -3 and -2 map to ok, pending, error and broken, and any
 * other code maps to null.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.view.ViewGroup

class StatusIconSet {

    var status: Int = 1
    var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var margin: Int = 0

    var iconOk : Drawable? = null
    var iconPending : Drawable? = null
    var iconError : Drawable? = null
    var iconBroken: Drawable? = null

    val icon: Drawable?
        get() = when(status) {
            1 -> iconOk
            -1 -> iconPending
            -3 -> iconError
            -2 -> iconBroken
            else -> null
        }
}
