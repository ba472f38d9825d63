/*
 * Extends MessageResponse, so it also carries "Message". It adds an EnrolCheckPayload and a
 * private financial reference string.
 */
package api.model.response

import app.account.model.EnrolCheckPayload
import com.google.gson.annotations.SerializedName

class EnrolCheckResponse : MessageResponse() {
    @SerializedName("EnrolCheckPayload") val enrolCheckPayload: EnrolCheckPayload? = null
    @SerializedName("FinancialReference") private val financialReference: String? = null
}
