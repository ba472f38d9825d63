/*
 * Holds an optional latitude and longitude pair that Gson can read and that can be passed between
 * Android components as a Parcelable. writeToParcel and the nested creator share one layout: a
 * presence flag for each coordinate, followed by its value only when present. Both sides must
 * therefore read and write in the same order.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ZonePosition(
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZonePosition) return false

        return latitude == other.latitude &&
                longitude == other.longitude
    }

    override fun hashCode(): Int {
        var result = latitude?.hashCode() ?: 0
        result = 31 * result + (longitude?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ZonePosition(latitude=$latitude, longitude=$longitude)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 1 means a double follows and 0 means none, so latitude null with longitude 1.5
        // writes 0, 1, 1.5.
        dest.writeInt(if (latitude != null) { 1 } else { 0 })
        latitude?.let {
            dest.writeDouble(it)
        }
        dest.writeInt(if (longitude != null) { 1 } else { 0 })
        longitude?.let {
            dest.writeDouble(it)
        }
    }

    class ZonePositionCreator : Parcelable.Creator<ZonePosition> {

        override fun createFromParcel(source: Parcel): ZonePosition {
            // Reads in write order, and any nonzero flag reads a double, so the 0, 1, 1.5 sample
            // yields null and 1.5.
            val latitude: Double? = if (source.readInt() != 0) { source.readDouble() } else { null }
            val longitude: Double? = if (source.readInt() != 0) { source.readDouble() } else { null }
            return ZonePosition(latitude, longitude)
        }

        override fun newArray(size: Int): Array<ZonePosition?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ZonePosition> = ZonePositionCreator()
    }
}
