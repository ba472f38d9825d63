/*
 * Holds a Gson request body for an archive verification code. Callers set the public fields
 * directly, but the session check flag goes through a setter that stores it as text.
 */
package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class PostUserArchiveVerificationCodeRequest {
    @SerializedName("Identifier")
    var identifier: String? = null

    @SerializedName("Transport")
    var transport: String? = null

    @SerializedName("CountryCode")
    var countryCode: String? = null

    @SerializedName("Hash")
    var hash: String? = null

    @SerializedName("CheckSessions")
    private var checkSessions: String? = null

    @SerializedName("SendNoOTP")
    var sendNoVerificationCode = false

    fun setCheckSessions(checkSessions: Boolean) {
        // Passing false stores null rather than the string "false".
        this.checkSessions = if (checkSessions) "true" else null
    }

    @Keep
    companion object
}
