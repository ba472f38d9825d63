/*
 * Wraps a single "Address" object; it is private, so only the data class's equality and toString
 * expose it.
 */
package api.model.response

import app.account.model.UserAddress
import com.google.gson.annotations.SerializedName

data class PostUserAddressResponse(
    @SerializedName("Address") private val address: UserAddress?
) : BaseResponse()
