/*
 * Mutable body carrying a user id, card token, merchant account, PSP, 3-D Secure results and
 * country. It also holds a client reference and a client id that callers cannot set directly; the
 * client id is fixed at "ZeroAuthRequest".
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class ZeroAuthRequest {
    @SerializedName("UserId")
    var userId: String? = null

    @SerializedName("Token")
    var token: String? = null

    @SerializedName("MerchantAccount")
    var merchantAccount: String? = null

    @SerializedName("PSP")
    var psp: String? = null

    @SerializedName("ThreeDSecureResponseJwt")
    var threeDSecureResponseJwt: String? = null

    @SerializedName("ThreeDSecureReferenceId")
    var threeDSecureReferenceId: String? = null

    @SerializedName("ThreeDSecureOOSFlag")
    var threeDSecureOosFlag: String? = null

    @SerializedName("Country")
    var country: String? = null

    @SerializedName("ClientReference")
    private var clientReference: String? = null

    @SerializedName("ClientId")
    private var clientId: String? = "ZeroAuthRequest"

    /**
     * Call this after userId is set. userId "42" at time 1000 ms gives "AndroidZeroAuth421000",
     * and a null userId drops that part.
     */
    fun generateClientReference() {
        clientReference = "AndroidZeroAuth" + (userId ?: "") + System.currentTimeMillis()
    }
}
