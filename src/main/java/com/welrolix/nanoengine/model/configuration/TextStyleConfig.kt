/*
 * Carries an optional text size, color and font and passes them between Android components as a
 * Parcelable; writing and the Parcel constructor share one three-slot order, but the font slot is
 * always written as null, so a parceled copy never has a font.
 */
package com.welrolix.nanoengine.model.configuration

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

open class TextStyleConfig @JvmOverloads constructor(
    var size: Int? = null,
    var color: Int? = null,
    var font: Typeface? = null
) : Parcelable {

    /**
     * The elvis chain yields the first non-null value, so this is true only when all three are
     * null.
     */
    open val isEmpty: Boolean
        get() = size ?: color ?: font == null

    companion object {
        @JvmStatic
        fun empty() = TextStyleConfig()

        @JvmField
        val CREATOR: Parcelable.Creator<TextStyleConfig> = object : Parcelable.Creator<TextStyleConfig> {
            override fun createFromParcel(source: Parcel): TextStyleConfig = TextStyleConfig(source)
            override fun newArray(size: Int): Array<TextStyleConfig?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Typeface::class.java.classLoader) as Typeface?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(size)
        writeValue(color)
        // A Typeface cannot be written to a parcel, so the font slot is kept but left empty.
        writeValue(null)
    }
}
