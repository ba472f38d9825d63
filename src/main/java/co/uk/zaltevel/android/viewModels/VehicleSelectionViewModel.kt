/*
 * Keeps the user's vehicle list and which vehicle is preferred, for a selection screen.
 * loadVehicles fetches the list and publishes it with only the response's preferred id marked;
 * toggleVehicleDefault flips one vehicle's flag and sends an update. applyVehicles is where every
 * preferred flag in the list is rewritten and the list republished, so load, toggle and
 * chooseVehicle leave at most one vehicle preferred when ids are distinct.
 */
package co.uk.zaltevel.android.viewModels

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.UiUtils
import app.account.model.Vehicle
import api.model.response.VehiclesResponse
import api.model.response.VehicleDetailsResponse
import app.api.VehicleUpdateTask
import app.api.ZonesTask
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VehicleSelectionViewModel(application: Application) : AndroidViewModel(application) {

    val vehicles: MutableLiveData<ArrayList<Vehicle>?> = MutableLiveData()
    val errorMessage: MutableLiveData<String?> = MutableLiveData()
    /**
     * First: whether the update succeeded; second: the preferred state the vehicle was switched
     * to.
     */
    val updateResult: MutableLiveData<Pair<Boolean, Boolean>> = MutableLiveData()

    private var loadSubscription: Subscription? = null
    private var updateSubscription: Subscription? = null

    override fun onCleared() {
        loadSubscription?.unsubscribe()
        updateSubscription?.unsubscribe()
        super.onCleared()
    }

    @SuppressLint("CheckResult")
    fun loadVehicles() {
        loadSubscription?.unsubscribe()

        // The remote flag is read at each load and passed to ZonesTask.
        val showCorporateEligibility = RemoteConfig.getInstance().getBoolean("show_corporate_eligibility")

        loadSubscription = ZonesTask(getApplication(), showCorporateEligibility)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleVehiclesResponse(it) }, { handleLoadError(it) })
    }

    @SuppressLint("CheckResult")
    fun toggleVehicleDefault(vehicle: Vehicle) {
        updateSubscription?.unsubscribe()

        // Null or false becomes true and true becomes false; the flag is set on the passed object
        // before the task is built from it.
        val isUpdatePreferredVehicle = vehicle.preferred != true
        vehicle.preferred = isUpdatePreferredVehicle

        updateSubscription = VehicleUpdateTask(getApplication(), vehicle.vehicleId, vehicle)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleUpdateResponse(isUpdatePreferredVehicle, vehicle, it) },
                { handleUpdateError(it) })
    }

    private fun handleVehiclesResponse(getVehiclesResponse: VehiclesResponse) {
        if (getVehiclesResponse.success) {
            applyVehicles(getVehiclesResponse.vehicles, getVehiclesResponse.preferred)
            return
        }
        errorMessage.value = if (getVehiclesResponse.errors != null
            && (getVehiclesResponse.errors?.size ?: 0) > 0
        ) {
            val error = getVehiclesResponse.errors?.get(0)
            error?.errorMessage
        } else {
            null
        }
    }

    private fun handleUpdateResponse(isUpdatePreferredVehicle: Boolean, vehicle: Vehicle,
                                     putVehicleResponse: VehicleDetailsResponse) {
        if (putVehicleResponse.success) {
            if (isUpdatePreferredVehicle) {
                // Becoming preferred marks only this vehicle in the current list; losing it leaves
                // no vehicle preferred. A list not yet loaded stays null.
                applyVehicles(vehicles.value, vehicle.vehicleId)
            } else {
                applyVehicles(vehicles.value, null)
            }
            updateResult.value = Pair(true, isUpdatePreferredVehicle)
        } else {
            // firstOrNull gives null for a null or empty error list, so errorMessage is then set
            // to null.
            val error = putVehicleResponse.errors?.firstOrNull()
            errorMessage.value = error?.errorMessage ?: null
            updateResult.value = Pair(false, isUpdatePreferredVehicle)
        }
    }

    private fun handleLoadError(error: Throwable) {
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    private fun handleUpdateError(error: Throwable) {
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    private fun applyVehicles(existingVehicles: ArrayList<Vehicle>?, preferredVehicleId: String?) {
        // Mark only the vehicle with the given id as preferred
        existingVehicles?.forEach {
            it.preferred = it.vehicleId == preferredVehicleId
        }

        vehicles.value = existingVehicles
    }

    fun chooseVehicle(vehicleId: String?, parcel: VehicleParcel): Boolean {
        // Returns false, changing nothing, when no id is given or no vehicle in the current list
        // has it; a vehicle with a null id is compared as an empty string.
        if (vehicleId == null) return false

        val existingVehicles = vehicles.value
        val vehicle = existingVehicles?.firstOrNull { vehicleId == (it.vehicleId ?: "") }
        if (vehicle != null) {
            // Example with A preferred: choosing B with parcel.preferred false keeps A preferred;
            // choosing A with parcel.preferred false gives null, so none stays preferred; with
            // parcel.preferred true, parcel.id becomes preferred.
            val preferredVehicleId = if (parcel.preferred) {
                parcel.id
            } else {
                val oldPreferred = existingVehicles?.firstOrNull { it.preferred == true }?.vehicleId

                // If the preferred vehicle is already old preferred vehicle,
                // dismiss it
                if (vehicleId != oldPreferred) oldPreferred else null
            }
            parcel.copyToVehicle(vehicle)
            // The old preferred id is read before the copy and applyVehicles runs after it, so the
            // flags it sets are the final ones.
            applyVehicles(existingVehicles, preferredVehicleId)

            return true
        }
        return false
    }

}
