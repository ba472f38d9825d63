/*
 * Carries an operator's fines contact data, mapped from JSON by Gson, and flattens it into a
 * Parcel as three strings, then a presence flag and the nested address.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OperatorFines(
    @field:SerializedName("TicketPrefix") val ticketPrefix: String?,
    @field:SerializedName("Email") private val email: String?,
    @field:SerializedName("Telephone") private val telephone: String?,
    @field:SerializedName("Address") private val address: OperatorAddress?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ticketPrefix)
        parcel.writeString(email)
        parcel.writeString(telephone)

        // A 1 or 0 marker comes before the address so the reader knows whether address data
        // follows, because a null address writes nothing else.
        if  (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        }
          else     run {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OperatorFines> {
        override fun createFromParcel(inputStream: Parcel): OperatorFines {
            // Arguments are evaluated left to right, so the strings are read in written order; a
            // non-zero flag hands the rest of the parcel to OperatorAddress.CREATOR.
            return OperatorFines(inputStream.readString(), inputStream.readString(), inputStream.readString(),if  (inputStream.readInt() != 0) OperatorAddress.CREATOR.createFromParcel(inputStream)  else null)
        }

        override fun newArray(size: Int): Array<OperatorFines?> {
            return arrayOfNulls(size)
        }
    }
}
