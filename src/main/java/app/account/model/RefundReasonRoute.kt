/*
 * Refund route with an id and a description, mapped by Gson and parcelled as an int followed by a
 * string.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RefundReasonRoute(
    @field:SerializedName("Id") val id: Int,
    @field:SerializedName("Description") private val description: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<RefundReasonRoute> {
        override fun createFromParcel(inputStream: Parcel): RefundReasonRoute {
            // Reads the id and then the description in written order; !! throws
            // NullPointerException when the parcel holds a null string.
            return RefundReasonRoute(inputStream.readInt(), inputStream.readString()!!)
        }

        override fun newArray(size: Int): Array<RefundReasonRoute?> {
            return arrayOfNulls(size)
        }
    }
}
