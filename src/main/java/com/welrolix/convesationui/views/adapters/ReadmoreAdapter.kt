/*
 * Contract for a read-more control covering alignment, text style, background, image-only mode,
 * margins, compound drawables and drawable padding. None of the seven functions has a default
 * body, so every implementer must provide all of them.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

interface ReadmoreAdapter {

    fun alignReadmore(alignment: Int)

    fun setReadmoreStyle(styleConfig: TextStyleConfig)

    fun setReadmoreBackground(background: Drawable?)

    fun setReadmoreImageOnly()

    fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * A null drawable leaves that side empty.
     */
    fun setReadmoreDrawable(leftDrawable: Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?)

    fun setReadmoreDrawablePadding(padding: Int)

}
