/*
 * Holds the delete-account state that the flow's screens read and write. Requests run on the IO
 * scheduler and deliver on the main thread. Their outcome becomes a Result value: NONE while
 * loading, DEFAULT when the screen may move on, and EMPTY, with an optional label, on failure.
 * checkCanDelete reuses the single deleteStatus LiveData, while deleteAccount makes a fresh
 * LiveData for each call. The reason list, selected reason, free text and confirm checkbox are
 * exposed as mutable LiveData for the UI to write, and canConfirm combines them.
 */
package co.uk.zaltevel.android.deleteAccount

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.model.DeleteAccountReason
import app.account.request.PostDeleteAccountRequest
import api.model.response.AllowedResponse
import api.model.response.CategoriesResponse
import app.api.CanDeleteAccountRequest
import app.api.DeleteAccountRequest
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.analytics.AnalyticsParams
import co.uk.zaltevel.android.utils.UiUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeleteAccountViewModel(application: Application) : AndroidViewModel(application) {

    @Keep
    companion object {
        /**
         * A selected reason with this id counts as "other": it needs free text and is sent as id 0
         * together with that text.
         */
        const val DEFAULT_REASON_ID = 0
    }

    private val deleteStatus = MutableLiveData<Result>()
    private val canDelete = MutableLiveData<Boolean>()
    private val reasonError = MutableLiveData<String>()
    private val deleteReasons = MutableLiveData<List<DeleteAccountReason>>()
    private val selectedReason = MutableLiveData<DeleteAccountReason>()
    private val reasonText = MutableLiveData<String>()
    private val confirmChecked = MutableLiveData<Boolean>()

    /**
     * The caller owns the status LiveData. On success, the reasons of every category are flattened
     * in order, so categories A(r1, r2) and B(r3) give [r1, r2, r3]. A successful response with
     * null or empty categories is handled as a failure.
     */
    fun onDeleteReasonsResponse(deleteReasonsRequestStatus: MutableLiveData<Result>,
                                        response: CategoriesResponse) {

        if (response.isSuccess && !response.categories.isNullOrEmpty()) {
            val reasonList = mutableListOf<DeleteAccountReason>()
            response.categories!!.forEach {
                reasonList.addAll(it.reasons)
            }

            deleteReasons.value = reasonList
            deleteReasonsRequestStatus.value = Result.DEFAULT
        } else {
            // Only the first error's message is used as the label. With no errors the status is an
            // unlabelled EMPTY.
            if (response.errors != null && response.errors!!.isNotEmpty()) {
                deleteReasonsRequestStatus.value = Result.EMPTY
                        .withLabel(response.errors!![0].errorMessage)
            } else {
                deleteReasonsRequestStatus.value = Result.EMPTY
            }
        }

    }

    /**
     * Success takes canDelete from the allowed flag. Error codes 1043 and 1044 mean a definite
     * "cannot delete": the message goes to reasonError and the status is DEFAULT, so the screen
     * moves on. Other codes give a labelled EMPTY and leave canDelete unchanged.
     */
    private fun onCanDeleteResponse(response: AllowedResponse) {
        if (response.isSuccess) {
            canDelete.value = response.allowed
            deleteStatus.value = Result.DEFAULT
        } else {
            if (response.errors != null && response.errors!!.isNotEmpty()) {
                when (response.errors!![0].errorCode) {
                    1043, 1044 -> {
                        canDelete.value = false
                        reasonError.value = response.errors!![0].errorMessage
                        deleteStatus.value = Result.DEFAULT
                    }
                    else -> {
                        deleteStatus.value = Result.EMPTY
                                .withLabel(response.errors!![0].errorMessage)
                    }
                }
            } else {
                // No error details are available here, so deletion is refused and the status is an
                // unlabelled EMPTY.
                canDelete.value = false
                deleteStatus.value = Result.EMPTY
            }
        }

        // "Can delete" records whether the request succeeded, not the allowed flag. A successful
        // response with allowed = false still logs "Success".
        val canDeleteAccount = response.isSuccess
        val errorMessage = response.errors?.firstOrNull()?.errorMessage
        val params = AnalyticsParams()
        params.put("Can delete", if (canDeleteAccount) "Success" else "Failure")
        if (!canDeleteAccount) {
            params.put("Deletion reason", errorMessage ?: "Error")
        }
        Analytics.getInstance(getApplication()).logEvent("delete_account_start", params.build())
    }

    /**
     * A thrown error, as opposed to an error response, always blocks deletion. The message is
     * taken from the exception, and the exception is reported to Crashlytics.
     */
    private fun onCanDeleteError(e: Throwable) {
        canDelete.value = false
        deleteStatus.value = Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(e))
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    /**
     * NONE is set synchronously before subscribing, so observers show loading at once. Every call
     * returns the same deleteStatus object, and the subscription is not stored.
     */
    fun checkCanDelete(): LiveData<Result> {
        deleteStatus.value = Result.NONE
        CanDeleteAccountRequest(getApplication()).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onCanDeleteResponse(it) }, { onCanDeleteError(it) })
        return deleteStatus
    }

    fun deleteAccount(): LiveData<Result> {
        Analytics.getInstance(getApplication()).logEvent("delete_account_confirm", null)

        // For "other" the text may still be null here; canConfirm guards it. For any other reason,
        // selectedReason must be set, or the !! throws.
        val request = if (isOtherReasonSelected()) {
            PostDeleteAccountRequest(0, reasonText.value)
        } else PostDeleteAccountRequest(selectedReason.value!!.id)

        // A new LiveData is made for each call, starting at NONE. The success and error action
        // objects write the outcome into it.
        val deleteAccountRequestStatus = MutableLiveData<Result>()
        deleteAccountRequestStatus.value = Result.NONE

        DeleteAccountRequest(getApplication(), request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        DeleteAccountSuccessAction(deleteAccountRequestStatus),
                        DeleteAccountErrorAction(deleteAccountRequestStatus))

        return deleteAccountRequestStatus
    }

    fun getCanDelete(): MutableLiveData<Boolean> {
        return canDelete
    }

    fun getDeleteStatus(): MutableLiveData<Result> {
        return deleteStatus
    }

    fun getReasonText(): MutableLiveData<String> {
        return reasonText
    }

    fun getDeleteReasons(): MutableLiveData<List<DeleteAccountReason>> {
        return deleteReasons
    }

    fun getSelectedReason(): MutableLiveData<DeleteAccountReason> {
        return selectedReason
    }

    /**
     * Example: "other" is selected with text "  ", which gives false. The checkbox value must be
     * exactly true, so null counts as unchecked.
     */
    fun canConfirm(): Boolean {
        return !(isOtherReasonSelected() && reasonText.value.isNullOrBlank())
                && confirmChecked.value == true
    }

    fun getConfirmChecked(): MutableLiveData<Boolean> {
        return confirmChecked
    }

    fun isOtherReasonSelected(): Boolean {
        // With no reason selected, the null id does not equal 0, so this returns false.
        return selectedReason.value?.id == DEFAULT_REASON_ID
    }
}
