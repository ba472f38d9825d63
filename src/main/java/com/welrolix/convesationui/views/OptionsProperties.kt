/*
 * Carries display settings for option views in a caller-supplied mutable map, with each property
 * reading and writing that map directly through Kotlin map delegation. The init block writes every
 * key, so after construction each key is present and holds a value of its declared type or null.
 */
package com.welrolix.convesationui.views

import android.graphics.Typeface
import android.graphics.drawable.Drawable

open class OptionsProperties(map: MutableMap<String, Any?>) {

    var optionsHorizontalAlignment: Int? by map
    var optionsVerticalAlignment: Int? by map
    var optionsTextSize: Float? by map
    var optionsFont: Typeface? by map
    var optionsTextColor: Int? by map
    var optionsBackground: Drawable? by map

    var optionsLineCount: Int? by map
    var optionsPadding: IntArray? by map

    var optionsListener: OptionActionListener? by map

    // values of an unexpected type are replaced by null
    init {
        // The values are read from the map rather than through the getters, because a delegated
        // getter throws for a key the map lacks.
        optionsHorizontalAlignment = map["optionsHorizontalAlignment"] as? Int
        optionsVerticalAlignment = map["optionsVerticalAlignment"] as? Int
        optionsTextSize = map["optionsTextSize"] as? Float
        optionsFont = map["optionsFont"] as? Typeface
        optionsTextColor = map["optionsTextColor"] as? Int
        optionsBackground = map["optionsBackground"] as? Drawable
        optionsLineCount = map["optionsLineCount"] as? Int
        optionsPadding = map["optionsPadding"] as? IntArray
        optionsListener = map["optionsListener"] as? OptionActionListener
    }
}
