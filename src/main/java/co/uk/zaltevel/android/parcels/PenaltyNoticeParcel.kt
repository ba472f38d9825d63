/*
 * Parcelable holder for a penalty notice's prefix, number and date, which writeToParcel and
 * PenaltyNoticeCreator write and read back in that order.
 */
package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable

class PenaltyNoticeParcel(
        val pcnPrefix: String?,
        val pcnNumber: String?,
        val pcnDate: Long?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pcnPrefix)
        parcel.writeString(this.pcnNumber)

        // The date is preceded by a flag. Null writes only 0, while a value writes 1 and then the
        // Long, matching the check in createFromParcel.
        if (this.pcnDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.pcnDate)
        }
    }

    class PenaltyNoticeCreator : Parcelable.Creator<PenaltyNoticeParcel> {
        override fun createFromParcel(parcel: Parcel): PenaltyNoticeParcel {
            return PenaltyNoticeParcel(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PenaltyNoticeParcel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so that Android can find CREATOR when it unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PenaltyNoticeParcel> = PenaltyNoticeCreator()
    }
}
