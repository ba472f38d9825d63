/*
 * Defines a Gson request body for sending a user verification code. Every field is nullable except
 * the no-code flag, which defaults to false.
 */
package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

data class PostUserVerificationCodeSendRequest(
    @field:SerializedName("Identifier")
    var identifier: String? = null,
    @field:SerializedName("VRN")
    var vrn: String? = null,
    @field:SerializedName("CountryCode")
    var countryCode: String? = null,
    @field:SerializedName("Hash")
    var hash: String? = null,
    @field:SerializedName("ResendRequest")
    var resendRequest: Boolean? = null,
    @field:SerializedName("SkipVRN")
    var skipVrn: String? = null,
    @field:SerializedName("Transport")
    var transport: String? = null,
    @field:SerializedName("SendNoOTP")
    var sendNoVerificationCode: Boolean = false
) {
    @Keep
    companion object
}
