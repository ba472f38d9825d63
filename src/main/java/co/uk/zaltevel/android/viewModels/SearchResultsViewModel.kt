/*
 * Holds the card, corporate and wallet lists from a PaymentMethodsResponse and exposes them
 * read-only as LiveData. The caller passes in its own status LiveData. onPaymentMethodsLoaded sets
 * it to DEFAULT on success, or to EMPTY, labelled with the first error message when there is one.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.model.Result
import app.account.model.Account
import app.account.model.JobType
import app.account.model.PaymentCard
import api.model.response.PaymentMethodsResponse

class SearchResultsViewModel(application: Application) : AndroidViewModel(application) {
    private val zonesData = MutableLiveData<ArrayList<PaymentCard>>()
    private val permitsData = MutableLiveData<ArrayList<JobType>>()
    private val favouritesData = MutableLiveData<ArrayList<Account>>()

    /**
     * These getters give read-only views of the private mutable fields, so only
     * onPaymentMethodsLoaded can change the lists.
     */
    val cards: LiveData<ArrayList<PaymentCard>>
        get() = zonesData
    val corporateAccounts: LiveData<ArrayList<JobType>>
        get() = permitsData
    val wallets: LiveData<ArrayList<Account>>
        get() = favouritesData

    fun onPaymentMethodsLoaded(status: MutableLiveData<Result>, response: PaymentMethodsResponse) {
        if (response.isSuccess) {
            zonesData.value = response.paymentCards
            permitsData.value = response.corporate
            favouritesData.value = response.wallets
            status.value = Result.DEFAULT
        }
        else if (response.errors != null && response.errors!!.size > 0) {
            // Reached only when errors is non-empty; in both failure branches the lists keep any
            // earlier values.
            status.value = Result.EMPTY.withLabel(response.errors!![0].getErrorMessage())
        }
        else {
            status.value = Result.EMPTY
        }
    }
}
