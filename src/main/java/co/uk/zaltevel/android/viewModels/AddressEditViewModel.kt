/*
 * Runs three address operations, create, update and delete, each as an RxJava request subscribed
 * on the io scheduler with results delivered on the main thread. Each operation keeps its own
 * Subscription and its own success LiveData. All three share errorMessage, so an observer of
 * errorMessage cannot tell which operation failed. Starting an operation cancels the earlier
 * subscription of the same kind only, and onCleared cancels all three. The success LiveData are
 * only ever set to true and are never reset to false.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.model.response.BaseResponse
import api.model.response.PostUserAddressResponse
import app.account.request.PostUserAddressRequest
import app.api.DeleteUserAddressRequest
import app.api.PostUserAddressRequest as PostUserAddressTask
import app.api.UserAddressUpdateTask
import co.uk.zaltevel.android.utils.UiUtils
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class AddressEditViewModel(application: Application) : AndroidViewModel(application) {
    private var postSubscription: Subscription? = null
    private var editSubscription: Subscription? = null
    private var deleteSubscription: Subscription? = null
    private val postSuccessData = MutableLiveData<Boolean>()
    private val editSuccessData = MutableLiveData<Boolean>()
    private val deleteSuccessData = MutableLiveData<Boolean>()
    /**
     * Shared by all three operations. It is set from the first server error, or from
     * UiUtils.extractApiErrorMessage for thrown errors and for failures that carry no errors.
     */
    val errorMessage = MutableLiveData<String>()

    val postSuccess: LiveData<Boolean>
        get() = postSuccessData

    val editSuccess: LiveData<Boolean>
        get() = editSuccessData

    val deleteSuccess: LiveData<Boolean>
        get() = deleteSuccessData

    /**
     * Cancelling here stops replies that arrive after the ViewModel is cleared from reaching its
     * LiveData.
     */
    override fun onCleared() {
        postSubscription?.unsubscribe()
        editSubscription?.unsubscribe()
        deleteSubscription?.unsubscribe()
        super.onCleared()
    }

    fun onEditError(throwable: Throwable?) {
        errorMessage.value = UiUtils.extractApiErrorMessage(throwable)
    }

    fun onEditResponse(response: PostUserAddressResponse?) {
        // A null response or a null isSuccess throws here through the !! operators. On failure
        // only errors[0] is shown and any further errors are dropped. A null or empty list falls
        // back to whatever UiUtils.extractApiErrorMessage gives for a null throwable.
        if (response!!.isSuccess!!) {
            editSuccessData.value = true
        } else {
            val errors = response.errors
            if (errors != null && errors.isNotEmpty()) {
                errorMessage.value = errors[0].errorMessage
            } else {
                errorMessage.value = UiUtils.extractApiErrorMessage(null)
            }
        }
    }

    fun onPostError(throwable: Throwable?) {
        errorMessage.value = UiUtils.extractApiErrorMessage(throwable)
    }

    fun onDeleteError(throwable: Throwable?) {
        errorMessage.value = UiUtils.extractApiErrorMessage(throwable)
    }

    fun onDeleteResponse(response: BaseResponse?) {
        // Same rules as onEditResponse, but success is published to deleteSuccessData.
        if (response!!.isSuccess!!) {
            deleteSuccessData.value = true
        } else {
            val errors = response.errors
            if (errors != null && errors.isNotEmpty()) {
                errorMessage.value = errors[0].errorMessage
            } else {
                errorMessage.value = UiUtils.extractApiErrorMessage(null)
            }
        }
    }

    fun onPostResponse(response: PostUserAddressResponse?) {
        if (response!!.isSuccess!!) {
            postSuccessData.value = true
        } else {
            val errors = response.errors
            if (errors != null && errors.isNotEmpty()) {
                errorMessage.value = errors[0].errorMessage
            } else {
                errorMessage.value = UiUtils.extractApiErrorMessage(null)
            }
        }
    }

    fun postUserAddress(postUserAddressRequest: PostUserAddressRequest) {
        // Cancels an earlier create that is still in flight, so its reply cannot publish after
        // this newer one. Edit and delete requests keep running.
        if (postSubscription != null) {
            postSubscription!!.unsubscribe()
        }
        // The network work is subscribed on io. observeOn the main thread is needed because the
        // callbacks set LiveData.value, which must be called on the main thread.
        postSubscription = PostUserAddressTask(getApplication(), postUserAddressRequest).asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onPostResponse(response) }) { throwable ->
                onPostError(
                    throwable
                )
            }
    }

    fun deleteAddress(addressId: String) {
        if (deleteSubscription != null) {
            deleteSubscription!!.unsubscribe()
        }
        deleteSubscription = DeleteUserAddressRequest(getApplication(), addressId).asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onDeleteResponse(response) }) { throwable ->
                onDeleteError(
                    throwable
                )
            }
    }

    fun editAddress(addressId: String, postUserAddressRequest: PostUserAddressRequest) {
        if (editSubscription != null) {
            editSubscription!!.unsubscribe()
        }
        editSubscription = UserAddressUpdateTask(getApplication(), addressId, postUserAddressRequest).asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onEditResponse(response) }) { throwable ->
                onEditError(
                    throwable
                )
            }
    }
}
