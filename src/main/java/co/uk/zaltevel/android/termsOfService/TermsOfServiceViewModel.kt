/*
 * Runs two network calls on an IO thread and hands their results to LiveData on the main thread.
 * loadTermsUrls fills urls with the terms and privacy links, while loadTerms sends the current
 * time as an accepted date and reports the outcome in status. Error responses and thrown failures
 * end in status as EMPTY with a message.
 */
package co.uk.zaltevel.android.termsOfService

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils
import app.account.request.DateAcceptedRequest
import api.model.response.BaseResponse
import api.model.response.LegalLinks
import app.api.DeleteRequest
import app.api.manager.request.TokenRequest
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TermsOfServiceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * NONE while loadTerms is pending, DEFAULT on success, EMPTY with a label on failure.
     */
    val status = MutableLiveData<Result>()

    /**
     * Starts as two empty strings, meaning no links yet; first is the terms link, second the
     * privacy link.
     */
    val urls = MutableLiveData<Pair<String, String>>(Pair("", ""))

    fun loadTermsUrls() {
        // The handlers set LiveData.value, which must run on the main thread, so results are
        // observed there.
        TokenRequest(getApplication(), "GB")
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onTermsResult, ::onFetchError)
    }

    fun loadTerms() {
        // Reset first so observers do not keep showing the previous attempt's result.
        status.value = Result.NONE

        val date = Date(System.currentTimeMillis())
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ZZZZZ", Locale.US)

        val request = DateAcceptedRequest()
        request.setDateAccepted(dateFormat.format(date))

        DeleteRequest(getApplication(), request)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onPlainResult, ::onFetchError)
    }

    private fun onPlainResult(response: BaseResponse) {
        // A failed response with no errors ends as EMPTY with the generic message, so loading
        // does not stay shown.
        if (response.isSuccess) {
            status.value = Result.DEFAULT
        } else if (response.errors?.isNotEmpty() == true) {
            status.value = Result.EMPTY.withLabel(response.errors!![0].errorMessage)
        } else {
            status.value = Result.EMPTY.withLabel(UiUtils.getGenericErrorMessage(getApplication()))
        }
    }

    private fun onTermsResult(response: LegalLinks) {
        // Unlike onPlainResult, a failure with no errors leaves both status and urls unchanged.
        if (response.isSuccess) {
            urls.value = Pair(response.termsUrl, response.privacyUrl)
        } else if (response.errors?.isNotEmpty() == true) {
            status.value = Result.EMPTY.withLabel(response.errors!![0].errorMessage)
        }
    }

    /**
     * Both requests share this handler, so transport failures also end as an error (EMPTY with the
     * message).
     */
    private fun onFetchError(error: Throwable) {
        status.value = Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error))
    }
}
