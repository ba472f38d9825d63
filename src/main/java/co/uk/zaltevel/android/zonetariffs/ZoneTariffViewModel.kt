/*
 * Holds the tariff summary for as long as the activity lives and turns each TariffSummaryResponse
 * into that summary plus a Result. On success the summary is published before the status becomes
 * DEFAULT. On failure the status is EMPTY, labelled with the first error's message when errors
 * exist.
 */
package co.uk.zaltevel.android.zonetariffs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.account.model.TariffSummary
import api.model.response.TariffSummaryResponse
import co.uk.zaltevel.android.model.Result

class ZoneTariffViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The fragment skips a new request while this holds a value.
     */
    val tariffDetails = MutableLiveData<TariffSummary>()

    fun handleResponse(status: MutableLiveData<Result>, response: TariffSummaryResponse) {
        if (response.isSuccess) {
            tariffDetails.value = response.tariffSummary
            status.value = Result.DEFAULT
        } else {
            val errors = response.errors
            if (errors != null && errors.size > 0) {
                status.value = Result.EMPTY.withLabel(errors[0].errorMessage)
            } else {
                status.value = Result.EMPTY
            }
        }
    }
}
