/*
 * Sends identifier requests for the mobile number and the email held in contactDetails. Each
 * submit method builds an IdentifierRequest, posts it on the io scheduler and delivers the
 * AvailabilityResponse on the main thread to phoneResult or emailResult. Failures from either
 * request go to the shared error field. contactDetails must be set first, or the identifier sent
 * is null.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.PaymentDefaults
import app.account.request.IdentifierRequest
import app.account.request.PutUserRequest
import api.model.response.AvailabilityResponse
import app.api.manager.request.PostRequest
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ContactUpdateViewModel(application: Application) : AndroidViewModel(application) {
    val contactDetails = MutableLiveData<PutUserRequest>()
    val phoneResult = MutableLiveData<AvailabilityResponse>()
    val emailResult = MutableLiveData<AvailabilityResponse>()
    val error = MutableLiveData<Throwable>()

    private fun handlePhoneResponse(response: AvailabilityResponse) {
        phoneResult.value = response
    }

    /**
     * Both error handlers write the same field, so an observer sees the latest failure without
     * knowing which request raised it.
     */
    private fun handlePhoneError(throwable: Throwable) {
        error.value = throwable
    }

    private fun handleEmailResponse(response: AvailabilityResponse) {
        emailResult.value = response
    }

    private fun handleEmailError(throwable: Throwable) {
        error.value = throwable
    }

    fun submitPhoneVerification() {
        val request = IdentifierRequest()
        request.setIdentifier(contactDetails.value?.mobile)
        // Type tag for the phone request; the email method sends "email" instead.
        request.setType("cli")
        // The country code is PaymentDefaults.helper.defaultCount turned into a string, the same
        // for both requests.
        request.setCountryCode(PaymentDefaults.helper.defaultCount.toString())

        PostRequest(getApplication(), request)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ::handlePhoneResponse,
                        ::handlePhoneError)
    }

    fun submitEmailVerification() {
        val request = IdentifierRequest()
        request.setIdentifier(contactDetails.value?.email)
        request.setType("email")
        request.setCountryCode(PaymentDefaults.helper.defaultCount.toString())

        PostRequest(getApplication(), request)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ::handleEmailResponse,
                        ::handleEmailError)
    }
}
