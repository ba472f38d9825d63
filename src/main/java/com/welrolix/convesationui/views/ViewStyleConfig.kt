/*
 * Holds styling for a view: background, close button settings, outer and content padding, and
 * nested title and body font styles. Both padding arrays use left, top, right, bottom order and
 * stay null until set. The Context constructor adds a close button config, a top content padding
 * of 16 converted with toPx, and zero outer padding.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.welrolix.convesationui.utils.FontTextStyle
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx

open class ViewStyleConfig {

    val title = TitleStyle()
    val body = BodyStyle()

    var background: Drawable = ColorDrawable(Color.WHITE)
    var closeUIConfig: CloseButtonConfig? = null
    internal var padding: IntArray? = null
    /**
     * verticalMargin writes entries 1 and 3 and keeps the sides; for example, [4,16,4,0] set with
     * Pair(8,12) becomes [4,8,4,12].
     */
    internal var contentPadding: IntArray? = null

    // Top and bottom entries of the content padding
    var verticalMargin: Pair<Int, Int>
        get() { contentPadding?.let { return Pair(it[1], it[3]) }; return Pair(0, 0) }
        set(pair) { contentPadding = intArrayOf(contentPadding?.get(0) ?: 0, pair.first, contentPadding?.get(2) ?: 0, pair.second) }

    constructor()

    constructor(context: Context): this() {

        closeUIConfig = CloseButtonConfig(context)
        setContentPadding(top = toPx(16))
        setPadding()
    }

    /**
     * Copies by reference, so the padding arrays, background and close config are shared with the
     * source, while title and body start fresh.
     */
    constructor(articleUIConfig: ViewStyleConfig) {
        closeUIConfig = articleUIConfig.closeUIConfig
        padding = articleUIConfig.padding
        background = articleUIConfig.background
        contentPadding = articleUIConfig.contentPadding
    }

    fun setContentPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        contentPadding = intArrayOf(left, top, right, bottom)
    }

    fun setPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        padding = intArrayOf(left, top, right, bottom)
    }

    inner class TitleStyle {

        var background: Drawable = ColorDrawable(Color.WHITE)
        var font: TextStyleConfig = TextStyleConfig.empty()
    }

    inner class BodyStyle {

        var background: Int = Color.WHITE
        var font: TextStyleConfig = TextStyleConfig.empty()

        @JvmOverloads
        fun setFont(fontSize: Int? = null, fontColor: Int? = null, fontFamily: String = "", typefaceStyle: Int = 0) {
            font = FontTextStyle(fontFamily, typefaceStyle, fontSize, fontColor)
        }

    }
}
