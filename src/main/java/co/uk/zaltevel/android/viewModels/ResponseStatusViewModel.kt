/*
 * Checks an auto-pay registrations response, maps it to a Result in the caller's status LiveData
 * and keeps the latest successful response.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.model.response.GetAutoPayRegistrationsResponse
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils

class ResponseStatusViewModel(application: Application) : AndroidViewModel(application){
    var storedResponse: GetAutoPayRegistrationsResponse? = null
        private set

    fun applyStatusResponse(status: MutableLiveData<Result>, response: GetAutoPayRegistrationsResponse) {
        if (response.isSuccess) {
            // Only a success replaces storedResponse, so a failed reply keeps the previous one.
            storedResponse = response
            status.value = Result.DEFAULT
        } else {
            val errors = response.errors
            if (errors != null && errors.isNotEmpty()) {
                status.value = Result.EMPTY.withLabel(errors[0].errorMessage)
            } else {
                // A failure with no errors gets the generic error message as its label instead of
                // an unlabelled EMPTY.
                status.value = Result.EMPTY.withLabel(UiUtils.getGenericErrorMessage(getApplication()))
            }
        }
    }
}
