/*
 * Adds a refund reason and an audit link to the fields inherited from FeedbackRequest.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class RefundRequest : FeedbackRequest() {
    @SerializedName("RefundReason")
    var refundReason: String? = null

    @SerializedName("Auditlink")
    var auditlink: String? = null
}
