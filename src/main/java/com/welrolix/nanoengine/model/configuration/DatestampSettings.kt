/*
 * Parcelable datestamp options in which either Boolean may be null. Each nullable Boolean is
 * written as a presence flag followed by its value, and createFromParcel must read the fields in
 * the same order that writeToParcel writes them.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class DatestampSettings(var enabled: Boolean? = null,
                        var enableFloatingDatestamp: Boolean? = null,
                        var datestampFormatFactory: DatestampFormatFactory? = null) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        // enabled = false writes 1 and then 0; null writes only 0, so the reader sets null and
        // skips the value read.
        enabled?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: writeInt(0)
        enableFloatingDatestamp?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: writeInt(0)

        // Parcel.writeValue accepts only types it can handle, such as Parcelable or Serializable,
        // so the factory must be one of these or null.
        writeValue(datestampFormatFactory)
        Unit
    }

    companion object CREATOR : Parcelable.Creator<DatestampSettings> {
        override fun createFromParcel(`in`: Parcel) = DatestampSettings(
                enabled = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                enableFloatingDatestamp = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                datestampFormatFactory = `in`.readValue(DatestampFormatFactory::class.java.classLoader) as DatestampFormatFactory?)

        override fun newArray(size: Int): Array<DatestampSettings?> = arrayOfNulls(size)
    }
}
