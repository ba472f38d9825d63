/*
 * Adds an optional "Message" string to BaseResponse; EnrolCheckResponse and GetThreeDsResponse
 * extend it.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

open class MessageResponse : BaseResponse() {
    @SerializedName("Message") val message: String? = null
}
