/*
 * Wraps a Drawable and its padding in a DrawableConfig and passes it to the DrawableConfig
 * overload.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

fun FloatingTextCmpAdapter<*>.setDrawable(drawable: Drawable, drawablePadding: Int) {
    setDrawable(DrawableConfig(drawable).apply {
        compoundDrawablesPadding = drawablePadding
    })
}

fun FloatingTextCmpAdapter<*>.setDrawable(drawableConfig: DrawableConfig) {
}
