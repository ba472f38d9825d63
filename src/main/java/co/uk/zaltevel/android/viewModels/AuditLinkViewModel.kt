/*
 * Tracks an audit lookup and its follow-up in three LiveData streams for the UI to observe.
 * requestAudit looks up a vehicle location by the audit link on an IO thread and handles the
 * outcome on the main thread, where success is set false on any error. handleAuditResponse and
 * markFailed are public, so an outside caller feeds in the operator-details result, which sets
 * either auditResult or failure.
 */
package co.uk.zaltevel.android.viewModels

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.roomdb.VehicleLocation
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository
import app.account.model.OperatorDetails
import api.model.response.GetOperatorDetailsResponse
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AuditLinkViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = VehicleLocationRepository(application)

    val auditResult: MutableLiveData<OperatorDetails> = MutableLiveData()
    val failure: MutableLiveData<Boolean> = MutableLiveData()
    val success: MutableLiveData<Boolean> = MutableLiveData()

    @SuppressLint("CheckResult")
    fun requestAudit(auditLink: String) {
        repository
            .getVehicleLocation(auditLink)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleAuditEntry(response = it) }, { markNotSuccessful(error = it) }
            )
    }

    private fun handleAuditEntry(response: VehicleLocation?) {
        // A null location counts as an unsuccessful lookup, the same as an error.
        success.value = response != null
    }

    private fun markNotSuccessful(error: Throwable) {
        success.value = false
    }

    fun handleAuditResponse(response: GetOperatorDetailsResponse) {
        if (response.success && response.operatorDetails != null) {
            auditResult.value = response.operatorDetails
        } else {
            failure.value = true
        }
    }

    fun markFailed(error: Throwable) {
        failure.value = true
    }

}
