/*
 * Gson maps booking option data here: a bookable ChargeSchedule, tariff periods, a third-party
 * Transaction and payment flags. A missing flag reads false, and a missing "Tariffs" key leaves an
 * empty list rather than null.
 */
package api.model.response

import app.account.model.ChargeSchedule
import app.account.model.TariffPeriod
import app.account.model.Transaction
import com.google.gson.annotations.SerializedName

open class BookingOptionsResponse : BaseResponse() {
    @SerializedName("Name") private val name: String? = null
    @SerializedName("NumRecords") private val numRecords: Int? = null
    @SerializedName("ShowDurationPicker") val showDurationPicker: Boolean = false
    @SerializedName("Bookables") val bookables: ChargeSchedule? = null
    /**
     * Declared var, unlike its siblings, so callers can change it after parsing.
     */
    @SerializedName("CV2Required") var cv2Required: Boolean = false
    @SerializedName("AutoPayRegistered") val autoPayRegistered: Boolean = false
    @SerializedName("ThirdPartyIntegration") val thirdPartyIntegration: Transaction? = null
    @SerializedName("Tariffs") val tariffs: ArrayList<TariffPeriod> = arrayListOf()
}
