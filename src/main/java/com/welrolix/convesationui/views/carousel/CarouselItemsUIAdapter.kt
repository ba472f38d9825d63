/*
 * Lists styling hooks for a carousel's info text area, its option buttons and each item card.
 * Every function has an empty default body, so an implementer overrides only the ones it supports,
 * and only uiContext must be provided.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.LayoutRes
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

interface CarouselItemsUIAdapter {
    val uiContext : Context

    // text-area
    fun setInfoTitleTextStyle(styleConfig: TextStyleConfig) {}

    fun setInfoTextStyle(styleConfig: TextStyleConfig) {}

    fun setInfoTitleMinLines(lines: Int) {}

    fun setInfoSubTitleMinLines(lines: Int) {}

    fun setInfoTextAlignment(alignment: Int) {}

    fun setInfoTextBackground(background: Drawable?) {}

    // options

    fun setOptionsBackground(background: Drawable?) {}

    fun setOptionsHorizontalAlignment(gravity: Int) {}

    fun setOptionsVerticalAlignment(gravity: Int) {}

    fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setOptionsTextStyle(styleConfig: TextStyleConfig) {}

    fun setOptionsLineCount(count: Int) {}

    fun setItemBackground(background: Drawable?) {}

    /**
     * Both arguments default to 0f, so a call with no arguments passes no corner radius and no
     * elevation.
     */
    fun setCardStyle(radius: Float = 0f, elevation: Float = 0f) {}

    fun overrideOptionsLayoutResource(@LayoutRes optionLayoutRes: Int?) {}
}
