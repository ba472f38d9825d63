package co.uk.zaltevel.android.passwordReset

import android.app.Application
import android.util.Patterns
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.payment.SavedParcelableState
import co.uk.zaltevel.android.utils.AppHolder
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.Placeholder
import java.util.Stack

/**
 * Holds the current step of the password reset flow, a back stack of earlier steps, and the
 * entered values as LiveData for the screens to observe.
 */
class PasswordResetViewModel(application: Application) : AndroidViewModel(application) {
    private val stateHistory = Stack<Int>()
    private val validator = InputValidator()
    private val clock = Placeholder()

    val state = MutableLiveData<ViewState>()
    val contact = MutableLiveData<String>()
    val errorCode = MutableLiveData<Int>()
    val reference = MutableLiveData<String>()
    val smsCode = MutableLiveData<String>()
    val emailCode = MutableLiveData<String>()
    val attempts = MutableLiveData<Int>()

    init {
        // State is still null here, so step 1 starts the flow with an empty history.
        navigateTo(1)
    }

    fun resetTo(step: Int) {
        // Clearing the history means going back from the given step ends the flow.
        stateHistory.clear()
        state.value = ViewState(step)
    }

    fun clearFields() {
        contact.value = null
        errorCode.value = null
        smsCode.value = null
        emailCode.value = null
        attempts.value = null
        reference.value = null
    }

    fun goBack(): Boolean {
        if (stateHistory.isEmpty()) {
            // With no history the state becomes null and false is returned, so the caller can
            // leave the flow.
            state.value = null
            return false
        }
        val lastScreen = stateHistory.pop()
        // The popped step is not pushed again, so repeated back presses walk the history down to
        // empty.
        state.value = ViewState(lastScreen, isTransitioningBackwards = true)
        return true
    }

    fun navigateTo(step: Int) {
        val previousState = state.value
        // Navigating to the step already shown pushes nothing.
        if (previousState != null && step != previousState.step) {
            // Save the previous view in the history stack. We clear the stack to this point if
            // the view was previously in the stack (e.g. if you navigate A->B->A, then we do B,A)
            val indexOf = stateHistory.indexOf(previousState.step)
            if (indexOf >= 0) {
                // For example, on step 1 with history [1, 2], going to step 2 truncates to [] and
                // then pushes 1, leaving [1].
                stateHistory.setSize(indexOf)
            }
            stateHistory.push(previousState.step)
        }
        state.value = ViewState(step)
    }

    fun setSmsCode(smsCode: String?) {
        this.smsCode.value = smsCode
    }

    fun setEmailCode(emailCode: String?) {
        this.emailCode.value = emailCode
    }

    fun saveParcelable() {
        // Nothing is saved until a contact has been set.
        val mobile = contact.value ?: return
        val parcelable = PasswordResetParcelable()
        parcelable.step = currentStep
        // The attempts count travels as returnStep and the reference as emailAddress, so a restore
        // must read them from those fields.
        parcelable.returnStep = attempts.value
        parcelable.mobileNumber = mobile
        parcelable.verificationCode = smsCode.value
        parcelable.emailAddress = reference.value
        // The saved state expires after one hour
        AppHolder.setSession(
            SavedParcelableState(
                2,
                System.currentTimeMillis() + 3600000L,
                parcelable
            )
        )
    }

    fun setErrorCode(errorCode: Int?) {
        this.errorCode.value = errorCode
    }

    fun setAttempts(attempts: Int?) {
        this.attempts.value = attempts
    }

    fun setReference(reference: String?) {
        this.reference.value = reference
    }

    fun setContact(contact: String?) {
        this.contact.value = contact
    }

    fun restoreParcelable(): PasswordResetParcelable? {
        // Reads the same key 2 that saveParcelable writes; a stored value of another type makes
        // the cast throw.
        return AppHolder.getSession()?.let {
            it[2, System.currentTimeMillis()]
        } as PasswordResetParcelable?
    }








    val currentStep: Int?
        get() = state.value?.step

    /**
     * Classify the contact which will be used to request verification code
     * @param contact
     * @return a classification of the contact: 101 when empty, 100 for an email,
     * 102 for a mobile number and 103 otherwise
     */
    fun classifyContact(contact: String?): Int {
        // Null and empty both give 101 before any validator runs.
        if (contact.isNullOrEmpty()) {
            return 101
        }

        // The email check runs before the phone check, so a string passing both gives 100.
        if (validator.isValidEmail(contact) || validator.isValidPassword(contact)) {
            return 100
        }

        // matches() requires the whole string to fit the pattern.
        return if (Patterns.PHONE.matcher(contact).matches()) 102 else 103
    }

    /**
     * Check if the supplied string is a valid phone number. Null or empty strings are not valid.
     */
    fun isValidPhone(phone: String?): Boolean {
        return !phone.isNullOrEmpty() && Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * isTransitioningBackwards is true only for states made by goBack.
     */
    class ViewState(
        val step: Int,
        val isTransitioningBackwards: Boolean = false
    )

    @Keep
    companion object
}
