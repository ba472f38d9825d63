/*
 * Turns a zone response into a published ParkingZone plus a status value written to a LiveData the
 * caller supplies.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.model.Result
import app.account.model.ParkingZone
import api.model.response.ZoneResponse

class ZoneLoadingViewModel(application: Application) : AndroidViewModel(application) {

    val zones: MutableLiveData<ParkingZone?> = MutableLiveData()

    // Publishes the loaded zone and reports the outcome through the given status
    fun handleZonesResponse(status: MutableLiveData<Result>, zonesResponse: ZoneResponse) {
        if (zonesResponse.success && zonesResponse.zone != null) {
            zones.value = zonesResponse.zone
            status.value = Result.DEFAULT
        } else {
            // A failed response and a missing zone both report Result.EMPTY with code 4242, and
            // zones keeps its previous value.
            status.value = Result.EMPTY.withCode(4242, "")
        }
    }

    @Keep
    companion object {
        const val INITIAL_STATUS = 0
    }

}
