package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import te.c_2

class PostUserArchiveVerificationCodeRequest {
    @c_2("Identifier")
    var identifier: String? = null

    @c_2("Transport")
    var transport: String? = null

    @c_2("CountryCode")
    var countryCode: String? = null

    @c_2("Hash")
    var hash: String? = null

    @c_2("CheckSessions")
    private var checkSessions: String? = null

    @c_2("SendNoOTP")
    var sendNoVerificationCode = false

    /**
     * False leaves the value null rather than "false"; only this setter writes the private field.
     */
    fun setCheckSessions(checkSessions: Boolean) {
        this.checkSessions = if (checkSessions) "true" else null
    }

    @Keep
    companion object
}
