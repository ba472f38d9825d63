package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import te.c_2

/**
 * resendRequest stays null unless set, while sendNoVerificationCode is never null and defaults to
 * false.
 */
data class PostUserVerificationCodeSendRequest(
    @field:c_2("Identifier")
    var identifier: String? = null,
    @field:c_2("VRN")
    var vrn: String? = null,
    @field:c_2("CountryCode")
    var countryCode: String? = null,
    @field:c_2("Hash")
    var hash: String? = null,
    @field:c_2("ResendRequest")
    var resendRequest: Boolean? = null,
    @field:c_2("SkipVRN")
    var skipVrn: String? = null,
    @field:c_2("Transport")
    var transport: String? = null,
    @field:c_2("SendNoOTP")
    var sendNoVerificationCode: Boolean = false
) {
    @Keep
    companion object
}
