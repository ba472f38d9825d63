/*
 * Parcelable pair of an optional on/off flag and an optional Int delta, each written as a presence
 * flag followed by its value.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class EnabledDeltaSettings(var enabled: Boolean? = null,
                           var delta: Int? = null) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        enabled?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: writeInt(0)
        // delta = 5 writes 1 and then 5; null writes only 0, and the reader then sets delta to
        // null without a second read.
        delta?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<EnabledDeltaSettings> {
        override fun createFromParcel(`in`: Parcel) = EnabledDeltaSettings(
            enabled = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
            delta = if (`in`.readInt() != 0) `in`.readInt() else null)

        override fun newArray(size: Int): Array<EnabledDeltaSettings?> = arrayOfNulls(size)
    }

}
