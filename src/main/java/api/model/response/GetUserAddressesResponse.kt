/*
 * Wraps a nullable "Addresses" list of UserAddress; equality compares only that list.
 */
package api.model.response

import app.account.model.UserAddress
import com.google.gson.annotations.SerializedName

data class GetUserAddressesResponse(
    @SerializedName("Addresses") val addresses: ArrayList<UserAddress>?
) : BaseResponse()
