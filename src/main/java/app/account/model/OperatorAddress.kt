/*
 * Holds an operator's postal address, which Gson fills from JSON through the SerializedName keys
 * and which Android components pass between them as a Parcelable. writeToParcel writes the seven
 * strings in constructor order, and CREATOR.createFromParcel reads them back in that same order,
 * so the two lists must always change together.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OperatorAddress(

    @SerializedName("Name")
    private val name: String?,

    @SerializedName("Address1")
    val address1: String?,

    @SerializedName("Address2")
    val address2: String?,

    @SerializedName("Address3")
    val address3: String?,

    @SerializedName("County")
    val county: String?,

    @SerializedName("Town")
    val town: String?,

    @SerializedName("Postcode")
    val postcode: String?

) : Parcelable {

    /**
     * Any field may be null: writeString accepts null and readString returns it, so a missing
     * field survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(address3)
        parcel.writeString(county)
        parcel.writeString(town)
        parcel.writeString(postcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a Parcelable's creator by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<OperatorAddress> {
        override fun createFromParcel(parcel: Parcel): OperatorAddress {
            return OperatorAddress(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OperatorAddress?> {
            return arrayOfNulls(size)
        }
    }
}
