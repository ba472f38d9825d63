/*
 * Holds a postal address read by Gson and flattened to Android Parcels. The eight string fields
 * are written and read in declaration order, followed by vatAddress and deletable, each as a
 * presence flag plus a value, so writeToParcel and createFromParcel must change together.
 * isDeletable turns the numeric Deleteable value into a Boolean, and equality and hashing cover
 * all ten fields.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserAddress(
        @SerializedName("Id") val id: String? = null,
        @SerializedName("Type") val type: String? = null,
        @SerializedName("AddressLine1") val addressLine1: String? = null,
        @SerializedName("AddressLine2") val addressLine2: String? = null,
        @SerializedName("Town") val town: String? = null,
        @SerializedName("County") val county: String? = null,
        @SerializedName("PostCode") val postcode: String? = null,
        @SerializedName("Country") val country: String? = null,
        @SerializedName("VatAddress") val vatAddress: Boolean? = null,
        @SerializedName("Deleteable") val deletable: Int? = null

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UserAddress> {

        override fun createFromParcel(source: Parcel): UserAddress {
            // The arguments follow the constructor order. The two flag-guarded ints restore
            // vatAddress (1 becomes true and 0 false) and then deletable, and a 0 flag yields null
            // without reading a value.
            return UserAddress(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if(source.readInt() != 0) source.readInt() != 0 else null,
                    if(source.readInt() != 0) source.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<UserAddress?> {
            return Array(size) { null }
        }
    }

    val isDeletable: Boolean
        get() {
            // Only the exact value 1 counts as deletable; null, 0 and 2 all give false.
            return deletable != null && deletable == 1
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserAddress) return false
        return id == other.id
                && type == other.type
                && addressLine1 == other.addressLine1
                && addressLine2 == other.addressLine2
                && town == other.town
                && county == other.county
                && postcode == other.postcode
                && country == other.country
                && vatAddress == other.vatAddress
                && deletable == other.deletable
    }

    override fun hashCode(): Int {
        // Each nullable field is folded in as 31 * result plus its hash, or 0 when it is null, in
        // the same order that equals compares them.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (addressLine1?.hashCode() ?: 0)
        result = 31 * result + (addressLine2?.hashCode() ?: 0)
        result = 31 * result + (town?.hashCode() ?: 0)
        result = 31 * result + (county?.hashCode() ?: 0)
        result = 31 * result + (postcode?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (vatAddress?.hashCode() ?: 0)
        result = 31 * result + (deletable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserAddress(id=$id, type=$type," +
                " addressLine1=$addressLine1, addressLine2=$addressLine2," +
                " town=$town, county=$county, postcode=$postcode, country=$country," +
                " vatAddress=$vatAddress, deletable=$deletable)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The strings go first in a fixed order; writeString accepts null, so they need no
        // presence flags.
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(addressLine1)
        dest.writeString(addressLine2)
        dest.writeString(town)
        dest.writeString(county)
        dest.writeString(postcode)
        dest.writeString(country)

        // true writes 1 then 1, false writes 1 then 0, and null writes only 0, which keeps null
        // distinct from false.
        vatAddress?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }

        // deletable = 1 writes 1 then 1; null writes a single 0, which createFromParcel reads back
        // as null.
        deletable?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
    }
}
