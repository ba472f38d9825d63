/*
 * Declares what a carousel info view must offer: text and icon content, their gap and alignment,
 * margins, text and timestamp styling, and a timestamp switch with its time value.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.Drawable
import android.text.Spanned
import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface CarouselInfoContainer : ViewContainer {

    fun setText(text: Spanned)
    fun setIcon(icon: Drawable)

    fun setTextBackground(background: Drawable)
    fun setIconTextGap(pixelsGap: Int)

    // 1 bottom of parent
    // 0 top of parent
    fun setIconAlignment(alignment: Int)

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun setTextStyle(styleConfig: TextStyleConfig)
    /**
     * Takes both a text style and a timestamp style, whereas setTextStyle takes only the text
     * style.
     */
    fun setDefaultStyle(styleConfig: TextStyleConfig, timestampStyle: TimestampStyle)

    fun setTimestampStyle(timestampStyle: TimestampStyle)

    fun enableTimestamp(state: Boolean)

    fun setTime(time: Long)


}
