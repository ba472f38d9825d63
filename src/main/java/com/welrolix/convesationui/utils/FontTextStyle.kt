package com.welrolix.convesationui.utils

import android.graphics.Typeface
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

/**
 * Text style configurations.
 * @param fontFamily text font family.
 * @param typefaceStyle [Typeface] style, defines [fontStyle] and [fontWeight].
 * @param size text size.
 * @param color text color.
 */
class FontTextStyle(
        val fontFamily: String = "",
        typefaceStyle: Int = Typeface.NORMAL,
        size: Int? = null, color:Int? = null
): TextStyleConfig(size, color) {
    val fontStyle: String
    val fontWeight: String

    init {
        // BOLD_ITALIC gives italic style and bold weight; NORMAL gives normal for both.
        fontStyle = if (typefaceStyle == Typeface.ITALIC || typefaceStyle == Typeface.BOLD_ITALIC) "italic" else "normal"
        fontWeight = if (typefaceStyle == Typeface.BOLD || typefaceStyle == Typeface.BOLD_ITALIC) "bold" else "normal"
        // The typeface uses the same family and style that fontStyle and fontWeight describe.
        font = Typeface.create(fontFamily, typefaceStyle)
    }
}
