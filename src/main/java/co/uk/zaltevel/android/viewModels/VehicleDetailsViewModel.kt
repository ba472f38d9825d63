/*
 * Drives a vehicle edit screen: it loads reference option lists, and creates, updates or deletes a
 * vehicle, each request running on an IO thread with results handled on the main thread. Each
 * request kind keeps its own subscription field, and starting a request cancels the previous one
 * of the same kind, so only the latest response of that kind reaches the LiveData; onCleared
 * cancels all four. A response that reports failure puts the message of its first error, if any,
 * into errorMessage, while thrown errors go through UiUtils.extractApiErrorMessage.
 */
package co.uk.zaltevel.android.viewModels

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.utils.UiUtils
import app.account.model.Vehicle
import api.model.response.VehicleDetailsResponse
import api.model.response.VehicleOptionsResponse
import api.model.response.VehiclesResponse
import app.api.manager.request.ReferenceRequest
import app.api.DeleteByIdRequest
import app.api.PostVehicleRequest
import app.api.VehicleUpdateTask
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VehicleDetailsViewModel(application: Application) : AndroidViewModel(application) {

    val details: MutableLiveData<VehicleOptionsResponse?> = MutableLiveData()
    val vehicleClasses: MutableLiveData<ArrayList<String>?> = MutableLiveData()
    val vehicleMakes: MutableLiveData<ArrayList<String>?> = MutableLiveData()
    val vehicleColours: MutableLiveData<ArrayList<String>?> = MutableLiveData()
    val vehicleModels: MutableLiveData<ArrayList<String>?> = MutableLiveData()
    val loaded: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * Shared by all four operations, so an observer cannot tell from it alone which request
     * failed.
     */
    val errorMessage: MutableLiveData<String?> = MutableLiveData()
    val postedVehicle: MutableLiveData<Vehicle?> = MutableLiveData()
    val savedVehicle: MutableLiveData<Vehicle?> = MutableLiveData()
    val deleted: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * Set only when a post fails with the HTTP_DUPLICATE_VRN error code, in place of errorMessage.
     */
    val duplicateError: MutableLiveData<String?> = MutableLiveData()

    private var detailsSubscription: Subscription? = null
    private var saveSubscription: Subscription? = null
    private var postSubscription: Subscription? = null
    private var deleteSubscription: Subscription? = null

    /**
     * Unsubscribing stops a pending callback from writing LiveData after the view model is gone.
     */
    override fun onCleared() {
        detailsSubscription?.unsubscribe()
        saveSubscription?.unsubscribe()
        postSubscription?.unsubscribe()
        deleteSubscription?.unsubscribe()
        super.onCleared()
    }

    @SuppressLint("CheckResult")
    fun loadVehicleDetails() {
        detailsSubscription?.unsubscribe()

        // Reference options are always requested for the fixed "GB" code.
        detailsSubscription = ReferenceRequest(getApplication(), "GB")
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleDetailsResponse(it) }, { handleLoadError(it) })
    }

    @SuppressLint("CheckResult")
    fun saveVehicle(vehicle: Vehicle) {
        saveSubscription?.unsubscribe()

        // The task is given both the vehicle's id and the vehicle itself.
        saveSubscription = VehicleUpdateTask(getApplication(), vehicle.vehicleId, vehicle)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleVehiclePutResponse(vehicle, it) },
                { handleSaveError(error = it) }
            )
    }

    @SuppressLint("CheckResult")
    fun postVehicle(vehicle: Vehicle) {
        postSubscription?.unsubscribe()

        postSubscription = PostVehicleRequest(getApplication(), vehicle)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handlePostResponse(it) }, { handlePostError(error = it) })
    }

    @SuppressLint("CheckResult")
    fun deleteVehicle(vehicleId: String) {
        deleteSubscription?.unsubscribe()

        deleteSubscription = DeleteByIdRequest(getApplication(), vehicleId)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleDeleteResponse(it) }, { handleDeleteError(error = it) })
    }

    private fun handleVehiclePutResponse(vehicle: Vehicle,
                                         putVehicleResponse: VehicleDetailsResponse) {
        // On success the vehicle passed to saveVehicle is published, not one read from the
        // response.
        if (putVehicleResponse.success) {
            savedVehicle.value = vehicle
        } else {
            if (putVehicleResponse.errors != null && putVehicleResponse.errors?.size ?: 0 > 0) {
                val error = putVehicleResponse.errors?.get(0)
                errorMessage.value = error?.errorMessage ?: null
                // savedVehicle is set to null on every failure, so its observers see that the save
                // ended, with or without a message.
                savedVehicle.value = null
            } else {
                errorMessage.value = null
                savedVehicle.value = null
            }
        }
    }

    private fun handleDetailsResponse(response: VehicleOptionsResponse) {
        // On success every list and loaded are set together; on failure they keep their earlier
        // values and loaded is not set.
        if (response.success) {
            details.value = response
            vehicleClasses.value = response.types
            vehicleMakes.value = response.makes
            vehicleColours.value = response.colours
            vehicleModels.value = response.states
            loaded.value = true
        } else {
            // A failure with no error entries writes null, clearing any earlier message.
            errorMessage.value = if (response.errors != null
                && (response.errors?.size ?: 0) > 0
            ) {
                val error = response.errors?.get(0)
                error?.errorMessage
            } else {
                null
            }
        }
    }


    private fun handlePostResponse(postVehicleResponse: VehicleDetailsResponse) {
        if (postVehicleResponse.success) {
            // Unlike save, the published vehicle is the one in the response rather than the one
            // sent.
            postedVehicle.value = postVehicleResponse.vehicle
        } else {
            // Example: errors [code HTTP_DUPLICATE_VRN, message "M"] sets duplicateError to "M"
            // and returns, leaving errorMessage and postedVehicle untouched; errors [code 400,
            // message "M"] instead sets errorMessage to "M" and postedVehicle to null.
            if (postVehicleResponse.errors != null &&
                (postVehicleResponse.errors?.size ?: 0) > 0 &&
                postVehicleResponse.errors?.get(0)?.errorCode == HTTP_DUPLICATE_VRN) {
                duplicateError.value = postVehicleResponse.errors?.get(0)?.errorMessage
                return
            }
            if (postVehicleResponse.errors != null && postVehicleResponse.errors?.size ?: 0 > 0) {
                errorMessage.value = postVehicleResponse.errors?.get(0)?.errorMessage
                postedVehicle.value = null
            } else {
                errorMessage.value = null
                postedVehicle.value = null
            }
        }
    }

    private fun handleDeleteResponse(deleteResponse: VehiclesResponse) {
        if (deleteResponse.success) {
            // deleted is true only on success and false on both failure branches; which vehicle
            // was deleted is not recorded.
            deleted.value = true
        } else {
            if (deleteResponse.errors != null && deleteResponse.errors?.size ?: 0 > 0) {
                val error = deleteResponse.errors?.get(0)
                errorMessage.value = error?.errorMessage ?: null
                deleted.value = false
            } else {
                errorMessage.value = null
                deleted.value = false
            }
        }
    }

    private fun handleLoadError(error: Throwable) {
        // Thrown errors only set errorMessage; unlike failed post, save and delete responses, they
        // leave postedVehicle, savedVehicle and deleted as they were.
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    private fun handlePostError(error: Throwable) {
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    private fun handleDeleteError(error: Throwable) {
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    private fun handleSaveError(error: Throwable) {
        errorMessage.value = UiUtils.extractApiErrorMessage(error)
    }

    @Keep
    companion object {
        /**
         * Compared with the code of the first error in a failed post response.
         */
        private const val HTTP_DUPLICATE_VRN = 463
    }

}
