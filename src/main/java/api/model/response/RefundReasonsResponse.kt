/*
 * Wraps a nullable "Reasons" list of RefundReason, which is null if the key is absent.
 */
package api.model.response

import app.account.model.RefundReason
import com.google.gson.annotations.SerializedName

data class RefundReasonsResponse(
    @SerializedName("Reasons") val reasons: ArrayList<RefundReason>?
) : BaseResponse()
