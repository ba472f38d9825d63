/*
 * Turns the results of a user-details request and an addresses request into LiveData for a screen
 * to observe, and holds a chosen penalty notice and address. Each handler publishes either the
 * successful response or an error as a Pair of message and flag. It sets the error to null when a
 * failed response carries no usable message. Every handler and setter assigns value, so, as with
 * any MutableLiveData.setValue, they must be called on the main thread.
 */
package co.uk.zaltevel.android.parkingfines

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel
import co.uk.zaltevel.android.utils.UiUtils
import androidx.core.util.Pair
import app.account.model.UserAddress
import api.model.response.GetUserAddressesResponse
import api.model.response.UserDetails

class ParkingFinesViewModel(application: Application) : AndroidViewModel(application) {

    private val _response = MutableLiveData<UserDetails?>()
    val response: LiveData<UserDetails?>
        get() = _response

    private val _responseError = MutableLiveData<Pair<String, Boolean>?>()
    val responseError: LiveData<Pair<String, Boolean>?>
        get() = _responseError

    private val _addresses = MutableLiveData<GetUserAddressesResponse?>()
    val addresses: LiveData<GetUserAddressesResponse?>
        get() = _addresses

    private val _addressError = MutableLiveData<Pair<String, Boolean>?>()
    val addressError: LiveData<Pair<String, Boolean>?>
        get() = _addressError

    private val _pcnDetails = MutableLiveData<PenaltyNoticeParcel?>()
    val pcnDetails: LiveData<PenaltyNoticeParcel?>
        get() = _pcnDetails

    private val _address = MutableLiveData<UserAddress?>()
    val address: LiveData<UserAddress?>
        get() = _address

    /**
     * On failure the message of errors[0] is published with true even when it is empty; a null or
     * empty errors list publishes null.
     */
    fun handleResponse(response: UserDetails) {
        if (response.isSuccess) {
            _response.value = response
        } else {

            val errors = response.errors
            if (errors?.isNotEmpty() == true) {
                val errorMessage = errors.get(0).errorMessage
                _responseError.value = Pair(errorMessage, true)

            } else {
                _responseError.value = null
            }
        }
    }

    fun handleResponseError(e: Throwable) {
        val message = UiUtils.extractApiErrorMessage(e)
        _responseError.value = Pair(message, true)
    }

    /**
     * Unlike handleResponse, a failed response only publishes an error when errors[0] has a
     * non-empty message, and then with false; anything else publishes null.
     */
    fun handleAddressesResponse(e: GetUserAddressesResponse) {
        if (e.isSuccess) {
            _addresses.value = e
        } else {

            val errors = e.errors
            val errorMessage: String

            if (errors?.isNotEmpty() == true) {
                errorMessage = errors.get(0).errorMessage

                if (errorMessage.isNotEmpty()) {
                    _addressError.value = Pair(errorMessage, false)
                    return
                }
            }
            _addressError.value = null
        }
    }

    /**
     * Thrown errors on either request are published with true, using the message UiUtils extracts
     * from the throwable.
     */
    fun handleAddressesError(e: Throwable) {
        val message = UiUtils.extractApiErrorMessage(e)
        _addressError.value = Pair(message, true)
    }

    fun setPcnDetails(pcnDetails: PenaltyNoticeParcel) {
        _pcnDetails.value = pcnDetails
    }

    fun setAddress(address: UserAddress) {
        _address.value = address
    }
}
