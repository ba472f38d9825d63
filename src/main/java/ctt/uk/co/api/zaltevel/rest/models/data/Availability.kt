/*
 * Holds a colour code and an occupancy percentage that Gson fills from either capitalised or
 * camel-case keys, and passes them through a Parcel as two ints. AvailabilityCreator reads them
 * back in the same order writeToParcel wrote them.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Availability(
        @SerializedName(value = "ColourCode", alternate = ["colourCode"])
        @Expose var colourCode: Int = 0,
        @SerializedName(value = "PercentageOccupied", alternate = ["percentageOccupied"])
        @Expose var percentageOccupied: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order must match createFromParcel, with colourCode first and then
        // percentageOccupied. Swapping one side would silently swap the two values, because both
        // are plain ints.
        out.writeInt(colourCode)
        out.writeInt(percentageOccupied)
    }

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Availability> = AvailabilityCreator()
    }

    class AvailabilityCreator : Parcelable.Creator<Availability> {
        override fun createFromParcel(source: Parcel): Availability {
            val colour = source.readInt()
            val percentage = source.readInt()
            return Availability(colour, percentage)
        }

        override fun newArray(size: Int): Array<Availability?> {
            return arrayOfNulls(size)
        }
    }
}
