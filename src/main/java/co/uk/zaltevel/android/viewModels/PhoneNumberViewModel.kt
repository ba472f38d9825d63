/*
 * Backs phone number and verification screens with a set of LiveData fields. Callers fill them
 * either directly through the set and apply methods or through the network calls started here.
 * loadBiometrics, submitMobileNumber and submitSecondaryMobileNumber each run a request on the io
 * scheduler and hand its result to a handler on the main thread, where LiveData can be set.
 * Failures from the first two become a message in messageStatus, while the secondary request sends
 * failures only to CrashReportAction.INSTANCE. The class is open, so subclasses share these
 * fields.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.model.response.BaseResponse
import api.model.response.ErrorDetail
import api.model.response.MessageResponse2
import api.model.response.SecurityPreferencesResponse
import api.model.response.TitlesResponse
import api.model.response.UserDetails
import app.account.request.MobileRequest
import app.account.request.VerifyCodeRequest
import app.api.GetReceiptsRequest
import app.api.GetVehiclesRequest
import app.api.SecondaryMobileRequest
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.pojos.BiometricResults
import co.uk.zaltevel.android.utils.UiUtils
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

open class PhoneNumberViewModel(application: Application) : AndroidViewModel(application) {
    val verifyResponse = MutableLiveData<TitlesResponse>()
    val messageStatus = MutableLiveData<Pair<String, Boolean>>()
    val mobileNumberResponse = MutableLiveData<UserDetails>()
    val updateResponse = MutableLiveData<MessageResponse2>()
    val statusResponse = MutableLiveData<BaseResponse>()
    val secondaryResponse = MutableLiveData<BaseResponse>()
    val biometricResults = MutableLiveData<BiometricResults>()
    val bindingResponse = MutableLiveData<SecurityPreferencesResponse>()
    val firstError = MutableLiveData<ErrorDetail?>()
    val error = MutableLiveData<Throwable?>()

    /**
     * The flag belongs to the caller, so each screen can pass its own. error keeps the throwable
     * itself rather than a message.
     */
    fun onVerifyError(isSuccessStatus: MutableLiveData<Boolean>, throwable: Throwable) {
        isSuccessStatus.value = false
        error.value = throwable
    }

    fun setUpdateResponse(response: MessageResponse2?) {
        updateResponse.value = response
    }

    /**
     * On failure only the first error is published, paired with true. A null or empty errors list
     * publishes nothing, so observers see no change.
     */
    fun handleMobileNumberResponse(response: UserDetails) {
        val success = response.isSuccess
        if (success) {
            mobileNumberResponse.value = response
        } else {
            val errors = response.errors
            errors?.let { list ->
                if (list.isNotEmpty()) {
                    val firstError = list[0]
                    messageStatus.value = Pair(firstError.errorMessage, true)
                }
            }
        }
    }

    fun setStatusResponse(response: BaseResponse?) {
        // The NONE placeholder is never published
        if (response != Result.NONE) {
            // A null response is not NONE, so it is published.
            statusResponse.value = response
        }
    }

    fun setSecondaryResponse(response: BaseResponse?) {
        secondaryResponse.value = response
    }

    fun setBindingResponse(response: SecurityPreferencesResponse?) {
        bindingResponse.value = response
    }

    fun setVerifyResponse(titlesResponse: TitlesResponse?) {
        verifyResponse.value = titlesResponse
    }

    fun applyVerifyResponse(isSuccessStatus: MutableLiveData<Boolean>, response: BaseResponse) {
        val success = response.isSuccess
        if (success) {
            isSuccessStatus.value = true
        } else {
            val errors = response.errors
            // Every failure rewrites firstError, to errors[0] or to null, so an error from an
            // earlier attempt does not linger.
            if (errors != null && errors.size > 0) {
                isSuccessStatus.value = false
                firstError.value = errors[0]
            } else {
                isSuccessStatus.value = false
                firstError.value = null
            }
        }
    }

    fun onMessageError(e: Throwable?) {
        messageStatus.value = Pair(UiUtils.extractApiErrorMessage(e), true)
    }

    fun loadBiometrics() {
        GetVehiclesRequest(getApplication()).asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> handleMobileNumberResponse(response) }) { throwable ->
                onMessageError(
                    throwable
                )
            }
    }

    fun submitMobileNumber(mobileNumber: String) {
        // No request is sent when the number matches the one already loaded. Before any load,
        // mobile is null and every non-null number is sent.
        if (mobileNumber != mobileNumberResponse.value?.mobile) {
            val mobileRequest = MobileRequest().apply {
                setMobile(mobileNumber)
            }
            GetReceiptsRequest(getApplication(), mobileRequest).asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messageResponse: MessageResponse2? -> setUpdateResponse(messageResponse) }) { e ->
                    CrashLogAction.INSTANCE.call(e)
                    // The error is logged through CrashLogAction before it is shown in
                    // messageStatus.
                    onMessageError(e)
                }
        }
    }

    fun submitSecondaryMobileNumber(mobileNumber: String) {
        if (mobileNumber != mobileNumberResponse.value?.mobile) {
            val verifyCodeRequest = VerifyCodeRequest().apply {
                setMobile(mobileNumber)
            }
            // A failure reaches CrashReportAction.INSTANCE only, so secondaryResponse stays
            // unchanged and no message is shown.
            SecondaryMobileRequest(getApplication(), verifyCodeRequest).asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messageResponse: BaseResponse? -> setSecondaryResponse(messageResponse) }, CrashReportAction.INSTANCE)
        }
    }
}
