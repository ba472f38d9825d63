/*
 * Describes a parking operator as it arrives in JSON, including its contact details, fines, logo
 * and an optional list of zones, and makes it parcelable. The nested contact and fines objects are
 * written inline by their own writeToParcel and read back by their CREATORs, so their layouts
 * become part of this one. Every field is read back in the order it is written.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OperatorDetails(
    @SerializedName("Id")
    val id: Int,

    @SerializedName("Name")
    val name: String,

    @SerializedName("Website")
    private val website: String?,

    @SerializedName("Active")
    private val active: Boolean,

    @SerializedName("NoLongerAvailableError")
    val noLongerAvailableError: String?,

    @SerializedName("Contact")
    val contact: OperatorContact,

    @SerializedName("Fines")
    val fines: OperatorFines,

    @SerializedName("LogoUrl")
    val logoUrl: String?,

    @SerializedName("AutoPayEnabled")
    private val autoPayEnabled: Boolean,

    @SerializedName("Zones")
    val zones: ArrayList<ParkingZone>?

) : Parcelable {

    /**
     * Whether the operator lets the sessions it flags unrefundable be refunded; read from the JSON
     * only, it is not parcelled.
     */
    @SerializedName("CanRefundUnrefundable")
    val canRefundUnrefundable: Boolean? = null

    /**
     * canRefundUnrefundable is not written, so an instance rebuilt from a parcel always has it
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(website)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(noLongerAvailableError)
        contact.writeToParcel(parcel, 0)
        fines.writeToParcel(parcel, 0)
        parcel.writeString(logoUrl)
        parcel.writeInt(if (autoPayEnabled) 1 else 0)
        // Zones are written as a presence int, then the count, then each zone through
        // writeParcelable. For example, two zones give 1, 2, zone, zone, while null gives only 0.
        if(zones == null){
            parcel.writeInt(0)
        } else{
            parcel.writeInt(1)
            parcel.writeInt(zones.size)
            zones.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OperatorDetails> {
        override fun createFromParcel(parcel: Parcel): OperatorDetails {
            return OperatorDetails(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                OperatorContact.CREATOR.createFromParcel(parcel),
                OperatorFines.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) {
                    // zones are written as their count followed by each zone
                    val size = parcel.readInt()
                    ArrayList<ParkingZone>(size).apply {
                        repeat(size) {
                            // readParcelable needs a class loader that can see ParkingZone, and
                            // the cast throws if an entry reads back as null.
                            add(parcel.readParcelable<ParkingZone>(OperatorDetails::class.java.classLoader) as ParkingZone)
                        }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<OperatorDetails?> {
            return arrayOfNulls(size)
        }
    }

}
