/*
 * Extends the text style with an optional time pattern; the pattern is written first and the
 * parent's three slots follow, and the Parcel constructor reads them back in that same order.
 */
package com.welrolix.nanoengine.model.configuration

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

/**
 * @param timePattern The time format pattern that can be provided.
 * @see SimpleDateFormat
 */
class TimestampStyle(var timePattern: String? = null, size: Int? = null, color: Int? = null, font: Typeface? = null) : TextStyleConfig(size, color, font){

    companion object {
        @JvmStatic
        fun empty() = TimestampStyle()

        /**
         * Its own CREATOR makes unparceling build a TimestampStyle that reads the pattern before
         * the parent's slots.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TimestampStyle> = object : Parcelable.Creator<TimestampStyle> {
            override fun createFromParcel(source: Parcel): TimestampStyle = TimestampStyle(source)
            override fun newArray(size: Int): Array<TimestampStyle?> = arrayOfNulls(size)
        }
    }

    override val isEmpty: Boolean
        get() = super.isEmpty && timePattern == null

    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Typeface::class.java.classLoader) as Typeface?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timePattern)
        super.writeToParcel(dest, flags)
    }

}
