/*
 * Pairs an optional enabled flag with a TimestampStyle and parcels the flag as a presence marker
 * plus value, followed by the style as a nested Parcelable.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable

class TimestampFtr (var enabled: Boolean? = null, var style: TimestampStyle = TimestampStyle.empty()): Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)= with(parcel) {
        // The inner writeInt(1) runs first as the presence marker and the outer call then writes
        // the value, so false gives 1,0 and null gives just 0.
        writeInt(enabled?.let {
            parcel.writeInt(1)
            if (it)  1 else 0
        } ?:0)
        writeParcelable(style, flags)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimestampFtr> = object : Parcelable.Creator<TimestampFtr> {
            override fun createFromParcel(`in`: Parcel): TimestampFtr {
                return TimestampFtr(
                    if (`in`.readInt() !=0) (`in`.readInt() != 0) else null,
                    `in`.readParcelable(TimestampFtr::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<TimestampFtr?> {
                return arrayOfNulls(size)
            }
        }
    }
}
