/*
 * Adds no-op text style, top placement and drawable hooks to the portable adapter, so implementers
 * override only what they support.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.getDp

interface FloatingTextCmpAdapter<in DATA> : PortableCmpAdapter<DATA> {

    fun locateOnTop(){}

    fun setTextStyle(styleConfig: TextStyleConfig) {}

    @Deprecated("Deprecated")
    fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int = getDp(5)) {
        // Forwards to the config overload, so overriding that overload alone handles both calls.
        setDrawable(DrawableConfig(drawable).apply {
            this.compoundDrawablesPadding = compoundDrawablePadding
        })
    }

    @Deprecated("Deprecated")
    fun setDrawable(drawableConfig: DrawableConfig) {
    }
}
