/*
 * Carries a Gson-parsed response with the Payload, AcsUrl, StepUpJwt, OrderDetails and
 * VersionNumber keys, each nullable and null until set. equals and hashCode cover these five
 * fields and compare orderDetails through OrderDetails' own equals and hashCode.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class EnrolCheckPayload {

    @SerializedName("Payload")
    var payload: String? = null

    @SerializedName("AcsUrl")
    var acsUrl: String? = null

    @SerializedName("StepUpJwt")
    var stepUpJwt: String? = null

    @SerializedName("OrderDetails")
    var orderDetails: OrderDetails? = null

    @SerializedName("VersionNumber")
    var versionNumber: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnrolCheckPayload) return false

        return payload == other.payload
                && acsUrl == other.acsUrl
                && stepUpJwt == other.stepUpJwt
                && orderDetails == other.orderDetails
                && versionNumber == other.versionNumber

    }

    override fun hashCode(): Int {
        // Seeds the hash from payload, or 0 when it is null, then folds in each later field as 31
        // * result plus its hash, where null adds 0.
        var result = payload?.hashCode() ?: 0
        result = 31 * result + (acsUrl?.hashCode() ?: 0)
        result = 31 * result + (stepUpJwt?.hashCode() ?: 0)
        result = 31 * result + (orderDetails?.hashCode() ?: 0)
        result = 31 * result + (versionNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EnrolCheckPayload(payload=$payload, acsUrl=$acsUrl, " +
                "stepUpJwt=$stepUpJwt, orderDetails=$orderDetails, versionNumber=$versionNumber)"
    }
}
