/*
 * Address parts, each serialized by Gson under its capitalised name, with POSTCODE written as
 * "PostalCode".
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

import com.google.gson.annotations.SerializedName

enum class AddressField {
    @SerializedName ("Street") STREET,
    @SerializedName ("City") CITY,
    @SerializedName ("District") DISTRICT,
    @SerializedName ("PostalCode") POSTCODE
}
