package xg

import android.os.Parcel
import android.os.Parcelable

/**
 * The zone's "offStreet" object. Zone only carries it along and parcels it; no field of it is read.
 */
class OffStreet() : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OffStreet> {
            override fun createFromParcel(parcel: Parcel) = OffStreet()

            override fun newArray(size: Int) = arrayOfNulls<OffStreet>(size)
        }
    }
}
