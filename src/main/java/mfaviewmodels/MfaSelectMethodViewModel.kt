package mfaviewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption
import network.RequestStatus
import viewmodels.MfaViewModel

/**
 * The method list of the MFA screen. It shows the options of the screen's MfaViewModel and hands
 * the chosen one back to it, which asks for a code by that method.
 */
class MfaSelectMethodViewModel(application: Application) : AndroidViewModel(application) {

    private val mfa: MfaViewModel? get() = MfaViewModel.active

    val options = MutableLiveData<List<MfaOption>>(mfa?.options().orEmpty())

    val selectedOption = MutableLiveData<MfaOption>()

    fun onMethodChosen(): LiveData<RequestStatus>? {
        return mfa?.let {
            it.selectedMethod().value = selectedOption.value
            it.requestCode()
        }
    }

    fun trackScreen(screenName: String) {
        mfa?.trackScreen(screenName)
    }

    fun trackEvent(eventName: String, vararg properties: Pair<String, String>) {
        mfa?.trackEvent(eventName, *properties)
    }
}
