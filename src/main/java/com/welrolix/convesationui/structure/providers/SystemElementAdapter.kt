/*
 * Contract that lets system message views take a text style, a background drawable and a
 * wrap-content toggle.
 */
package com.welrolix.convesationui.structure.providers

import android.graphics.drawable.Drawable
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

interface SystemElementAdapter {
    fun setTextStyle(styleConfig: TextStyleConfig)
    fun setBackground(background: Drawable)
    fun setWrapContent(wrap: Boolean)

}
