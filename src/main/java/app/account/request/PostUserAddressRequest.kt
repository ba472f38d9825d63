/*
 * Immutable address body whose seven values Gson writes under capitalized keys such as
 * AddressLine1 and PostCode. Six values arrive as private constructor properties. country is a
 * plain constructor parameter, copied into a separately declared private field that carries its
 * own Country key. equals, hashCode and toString read all seven values, nulls included.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PostUserAddressRequest(
    @SerializedName("Type")
    private val type: String?,
    @SerializedName("AddressLine1")
    private val addressLine1: String?,
    @SerializedName("AddressLine2")
    private val addressLine2: String?,
    @SerializedName("Town")
    private val town: String?,
    @SerializedName("County")
    private val county: String?,
    @SerializedName("PostCode")
    private val postcode: String?,
    country: String?
){

    @Suppress("UNUSED")
    @SerializedName("Country")
    private val country: String? = country

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostUserAddressRequest) return false

        return type == other.type &&
        addressLine1 == other.addressLine1 &&
        addressLine2 == other.addressLine2 &&
        town == other.town &&
        county == other.county &&
        postcode == other.postcode &&
        country == other.country
    }

    /**
     * Nulls add 0, so with only type "A" set the result is "A".hashCode(), which is 65, multiplied
     * by 31 six times.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (addressLine1?.hashCode() ?: 0)
        result = 31 * result + (addressLine2?.hashCode() ?: 0)
        result = 31 * result + (town?.hashCode() ?: 0)
        result = 31 * result + (county?.hashCode() ?: 0)
        result = 31 * result + (postcode?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PostUserAddressRequest(type=$type, addressLine1=$addressLine1, addressLine2=$addressLine2, town=$town, county=$county, postcode=$postcode, country=$country)"
    }
}
