/*
 * Wraps a nullable "TariffSummary" object; data-class equality compares only that field.
 */
package api.model.response

import app.account.model.TariffSummary
import com.google.gson.annotations.SerializedName

data class TariffSummaryResponse(
    @SerializedName("TariffSummary") val tariffSummary: TariffSummary?
) : BaseResponse()
