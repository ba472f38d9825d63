/*
 * Backs a card entry form whose LiveData fields a view can bind to. submit runs GetVehiclesRequest
 * on the io scheduler, and on the main thread handleResponse or handleError sets status and either
 * fills the form fields or records an error text. saveCard packs the current field values into a
 * PostUserCallBackDetailsRequest.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.model.Result
import app.account.request.PostUserCallBackDetailsRequest
import api.model.response.BaseResponse
import api.model.response.UserDetails
import app.api.GetVehiclesRequest
import app.api.PostCorporateRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CardFormViewModel(application: Application) : AndroidViewModel(application) {
    val cardNumber = MutableLiveData("")
    val cardholderName = MutableLiveData("")
    val expiryDate = MutableLiveData("")
    val securityCode = MutableLiveData("")
    val postcode = MutableLiveData("")
    val status = MutableLiveData<Result>()
    private val errorMessage = MutableLiveData("")

    /**
     * On success, copies firstName, surname, mobile and email into the first four form fields in
     * that order and leaves postcode untouched; otherwise stores the first error's message, or
     * null when errors is null.
     */
    private fun handleResponse(response: UserDetails) {
        if (response.isSuccess) {
            cardNumber.value = response.firstName
            cardholderName.value = response.surname
            expiryDate.value = response.mobile
            securityCode.value = response.email
            status.value = Result.DEFAULT
        } else {
            status.value = Result.EMPTY

            errorMessage.value = response.errors
                    ?.get(0)
                    ?.getErrorMessage()
        }
    }

    private fun handleError(e: Throwable?) {
        status.value = Result.EMPTY
        errorMessage.value = e?.message
    }

    fun submit() {
        // Set before the request starts, so observers see NONE until the reply sets DEFAULT or
        // EMPTY.
        status.value = Result.NONE

        val getVehiclesRequest = GetVehiclesRequest(getApplication())

        getVehiclesRequest
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({response ->
                    handleResponse(response)
                }, { error ->
                    handleError(error)
                })
    }

    fun saveCard(): Observable<BaseResponse> {

        // Reads whatever the fields hold at call time; each value is typed nullable and is passed
        // on as read.
        val request = PostUserCallBackDetailsRequest(cardNumber.value, cardholderName.value, expiryDate.value,
                securityCode.value, postcode.value)

        // Nothing is subscribed here, so the caller must subscribe and handle both the response
        // and any error.
        return PostCorporateRequest(getApplication(), request)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
