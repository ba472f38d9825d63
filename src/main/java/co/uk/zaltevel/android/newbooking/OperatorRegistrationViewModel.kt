/*
 * Loads an operator's auto-pay registrations and its details, and exposes the outcome through
 * LiveData for a screen to observe. load chains the two requests on the io scheduler and pairs
 * them in CombinedResponse. On the main thread it sets the suspended registration, a success flag
 * and the operator fields or an error message. An error from either request goes to onLoadError.
 * The subscription is kept so onCleared can unsubscribe it.
 */
package co.uk.zaltevel.android.newbooking

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.account.model.AutoPayRegistration
import app.account.model.OperatorDetails
import api.model.response.GetAutoPayRegistrationsResponse
import api.model.response.GetOperatorDetailsResponse
import app.api.AutoPayRegistrationRequest
import app.api.OperatorDetailsRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.enums.AccountStatus
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * operatorId must parse as an Int; otherwise toInt throws NumberFormatException when load is
 * called.
 */
class OperatorRegistrationViewModel(application: Application, private val operatorId: String) : AndroidViewModel(application) {

    private val successLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val suspendedOperator: MutableLiveData<AutoPayRegistration> = MutableLiveData()
    private val operatorName: MutableLiveData<String> = MutableLiveData()
    private val operatorCode: MutableLiveData<String> = MutableLiveData()
    private val errorMessage: MutableLiveData<String> = MutableLiveData()
    private val operatorDetails: MutableLiveData<OperatorDetails> = MutableLiveData()
    private var subscription: Subscription? = null

    override fun onCleared() {
        subscription?.unsubscribe()
        super.onCleared()
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getSuspendedOperator(): LiveData<AutoPayRegistration> {
        return suspendedOperator
    }

    fun getOperatorDetails(): LiveData<OperatorDetails> {
        return operatorDetails
    }

    fun getOperatorName(): LiveData<String> {
        return operatorName
    }

    fun getOperatorCode(): LiveData<String> {
        return operatorCode
    }

    fun getSuccess(): LiveData<Boolean> {
        return successLiveData
    }

    /**
     * Success is set to false first. The message comes from the API error when UiUtils can extract
     * one, and otherwise from the generic string resource.
     */
    private fun onLoadError(e: Throwable) {
        successLiveData.value = false

        val apiErrorMessage = UiUtils.extractApiErrorMessage(e)
        if (apiErrorMessage != null) {
            errorMessage.value = apiErrorMessage
        } else {
            errorMessage.value = getApplication<Application>().getString(R.string.generic_sorry_error)
        }
    }

    fun load() {
        // The details request runs only after the registrations request emits, once per emission,
        // and each pair becomes a CombinedResponse.
        subscription = AutoPayRegistrationRequest(getApplication<Application>(), operatorId.toInt())
                .observable
                .flatMap(
                        { OperatorDetailsRequest(getApplication<Application>(), operatorId.toInt()).observable }) { first, second -> CombinedResponse(first, second) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val suspendedRegistration = if (response.registrationResponse.registrations != null) {
                        // Picks the first registration that is SUSPENDED and belongs to this
                        // operator id.
                        response.registrationResponse.registrations!!.firstOrNull {
                            it.status == AccountStatus.SUSPENDED && it.operatorId == operatorId.toInt()
                        }
                    } else {
                        null
                    }

                    suspendedOperator.value = suspendedRegistration

                    // Both responses must succeed, registrations must be non-empty and none may be
                    // suspended for this operator. A null list compares unequal to false, so it
                    // gives false. One active registration and no suspended one gives true.
                    val successBoolean = response.operatorResponse.success &&
                            response.registrationResponse.success &&
                            response.registrationResponse.registrations?.isEmpty() == false &&
                            suspendedRegistration == null

                    successLiveData.value = successBoolean

                    val apiErrorMessages = response.operatorResponse.errors

                    // The operator fields are set only when the operator request succeeded. A
                    // failed registrations request alone sets success to false but leaves
                    // errorMessage unchanged.
                    if (response.operatorResponse.success) {
                        // operatorCode receives the details' name and operatorName its logoUrl.
                        // Both are null when operatorDetails is null.
                        operatorCode.value = response.operatorResponse.operatorDetails?.name
                        operatorName.value = response.operatorResponse.operatorDetails?.logoUrl
                        operatorDetails.value = response.operatorResponse.operatorDetails
                    } else if (apiErrorMessages != null && apiErrorMessages.size > 0) {
                        errorMessage.value = apiErrorMessages[0].errorMessage
                    } else {
                        errorMessage.value = UiUtils.getGenericErrorMessage(getApplication<Application>())
                    }
                }, { onLoadError(it) })
    }

    /**
     * Pairs the two responses so that a single subscriber sees both results at once.
     */
    internal data class CombinedResponse(
            val registrationResponse: GetAutoPayRegistrationsResponse,
            val operatorResponse: GetOperatorDetailsResponse)
}
