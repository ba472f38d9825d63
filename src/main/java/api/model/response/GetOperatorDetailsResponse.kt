/*
 * Reads the nullable "Operator" object; operatorDetails is a second getter that returns the same
 * value.
 */
package api.model.response

import app.account.model.OperatorDetails
import com.google.gson.annotations.SerializedName

data class GetOperatorDetailsResponse(
    @SerializedName("Operator") val operator: OperatorDetails?
) : BaseResponse() {
    val operatorDetails: OperatorDetails?
        get() = operator
}
