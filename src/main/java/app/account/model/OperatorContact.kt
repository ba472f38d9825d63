/*
 * Holds an operator's contact permission, email, telephone and optional postal address, read from
 * JSON by Gson and parcelled for Android. The boolean is stored as an int, 1 for true. The nested
 * address is written inline into the same parcel, so createFromParcel must read the fields in
 * exactly the order writeToParcel writes them.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OperatorContact(

    @SerializedName("CanCustomerContact")
    val canCustomerContact: Boolean,

    @SerializedName("Email")
    val email: String?,

    @SerializedName("Telephone")
    val telephone: String?,

    @SerializedName("Address")
    val address: OperatorAddress?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (canCustomerContact) 1 else 0)
        parcel.writeString(email)
        parcel.writeString(telephone)
        // A presence int comes before the address: 0 means null and nothing follows, and 1 means
        // the address's seven strings follow.
        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OperatorContact> {
        override fun createFromParcel(parcel: Parcel): OperatorContact {
            return OperatorContact(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) OperatorAddress.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<OperatorContact?> {
            return arrayOfNulls(size)
        }
    }


}
