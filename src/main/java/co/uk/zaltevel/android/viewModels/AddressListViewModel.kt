/*
 * Loads the user's saved addresses through UserAddressTask and publishes them to addresses, or a
 * failure message to errorMessage. The request runs on the io scheduler with callbacks on the main
 * thread. loadAddresses cancels any earlier load first, so only the newest reply lands, and
 * onCleared cancels and clears the subscription.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.account.model.UserAddress
import api.model.response.GetUserAddressesResponse
import app.api.UserAddressTask
import co.uk.zaltevel.android.utils.UiUtils
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class AddressListViewModel(application: Application) : AndroidViewModel(application) {
    private var addressesSubscription: Subscription? = null
    val errorMessage = MutableLiveData<String?>()
    val addresses = MutableLiveData<ArrayList<UserAddress>>()

    fun onAddressesResponse(getAddressesResponse: GetUserAddressesResponse) {
        val success = getAddressesResponse.isSuccess
        // On success the list from the response replaces addresses as is. errorMessage is left
        // untouched, so a message from an earlier failed load stays set.
        if (success) {
            addresses.value = getAddressesResponse.addresses
        } else {
            val errors = getAddressesResponse.errors
            if (errors != null && errors.size > 0) {
                errorMessage.value = errors[0].errorMessage
            } else {
                // Unlike the edit model, a failure with no errors publishes null here rather than
                // a fallback message.
                errorMessage.value = null
            }
        }
    }

    fun onAddressesError(throwable: Throwable?) {
        errorMessage.value = UiUtils.extractApiErrorMessage(throwable)
    }

    fun loadAddresses() {
        if (addressesSubscription != null) {
            addressesSubscription!!.unsubscribe()
        }
        addressesSubscription = UserAddressTask(getApplication()).asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ getAddressesResponse ->
                onAddressesResponse(
                    getAddressesResponse
                )
            }) { throwable ->
                onAddressesError(
                    throwable
                )
            }
    }

    override fun onCleared() {
        addressesSubscription?.unsubscribe()
        addressesSubscription = null
        super.onCleared()
    }

}
