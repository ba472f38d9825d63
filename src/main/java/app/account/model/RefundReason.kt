/*
 * Refund reason from JSON with an id, a text and a nested route, parcelled as an int, a string,
 * then the route's own int and string.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RefundReason(
    @field:SerializedName("Id") val id: Int,
    @field:SerializedName("Description") val description: String,
    @field:SerializedName("Route") val route: RefundReasonRoute
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Copy constructor; the new instance shares the same route object rather than a copy of it.
     */
    constructor(reason: RefundReason) : this(reason.id, reason.description, reason.route) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(description)
        route.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<RefundReason> {
        override fun createFromParcel(inputStream: Parcel): RefundReason {
            // readString()!! throws if the parcel holds a null description, and the route is read
            // inline with no presence flag, matching writeToParcel.
            return RefundReason(
                inputStream.readInt(),
                inputStream.readString()!!,
                RefundReasonRoute.CREATOR.createFromParcel(inputStream)
            )
        }

        override fun newArray(size: Int): Array<RefundReason?> {
            return arrayOfNulls(size)
        }
    }
}
