/*
 * Bundles a text style and a gravity with a DrawableConfig. The padding and location accessors
 * read and write through to the nested drawableConfig, so replacing drawableConfig changes what
 * they return.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.TextStyleConfig

class TextDrawableConfig {

    var textStyle: TextStyleConfig? = null

    var gravity: Int? = null

    var drawableConfig = DrawableConfig()

    fun setCompoundDrawablesPadding(value : Int?) {
        this.drawableConfig.compoundDrawablesPadding = value
    }

    fun getCompoundDrawablesPadding() : Int? {
        return drawableConfig.compoundDrawablesPadding
    }

    fun getDrawableLocation() : Int? {
        return drawableConfig.drawableLocation
    }

    fun setDrawableLocation(value : Int?) {
        drawableConfig.drawableLocation = value
    }
}
