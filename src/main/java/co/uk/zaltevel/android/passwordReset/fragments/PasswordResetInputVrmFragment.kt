/*
 * Collects a VRM from the user during password reset, checks it locally and sends a verification
 * request, then hands the outcome to the shared PasswordResetViewModel. Views are bound in
 * onCreateView, while the toolbar, the analytics tracker and the observer on viewModel.reference
 * are set up in onActivityCreated, so a stored reference refills the field. A tap on next
 * validates the input and stores it in the view model, then builds the request from view-model
 * state and runs it on the io scheduler. The single requestSubscription is replaced on each tap
 * and dropped in onDestroyView. Success stores the returned token and moves the flow on, while
 * failures show an error and are tracked.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.OurTextInputLayout
import com.google.android.material.textfield.TextInputEditText
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.account.request.VerificationRequest
import api.model.response.ResetTokenResponse
import app.api.manager.request.SaveRequest

class PasswordResetInputVrmFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment shares reference, contact and navigation state with
     * PasswordResetMoreInfoFragment and other fragments of the same activity.
     */
    private val viewModel by activityViewModels<PasswordResetViewModel>()

    private val vrmValidator = InputValidator()

    private lateinit var vrmInputLayout: OurTextInputLayout
    private lateinit var vrmInputEditText: TextInputEditText
    private lateinit var nextButton: Button

    private var analyticsTracker: CompositeEventTracker? = null
    /**
     * Holds the in-flight verification request so a repeated tap can cancel it and onDestroyView
     * can stop its callbacks.
     */
    private var requestSubscription: Subscription? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pwr_input_vrm, container, false)

        // VRM input
        vrmInputLayout = view.findViewById(R.id.vrmInputLayout)
        vrmInputEditText = view.findViewById(R.id.vrmInputEditText)
        // The watcher uses nextButton, which is assigned later in this method; no text is set
        // before that assignment, so the lateinit is ready when the watcher first runs.
        vrmInputEditText.addTextChangedListener(object : TextWatcher {
            // isActivated only changes how the button looks and does not block clicks, which is
            // why onNextButtonClicked validates the input again.
            override fun afterTextChanged(editable: Editable?) {
                // Enables/Disables the next button
                nextButton.isActivated = isVrmValid(editable?.toString()?.trim())
                // Clears the input field error if the user modifies the input
                vrmInputLayout.setErrorEnabled(false)
                vrmInputLayout.setError(null)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Delete button
        val deleteButton = view.findViewById<View>(R.id.deleteButton)
        deleteButton?.setOnClickListener { onDeleteClicked(it) }
        // Next button
        nextButton = view.findViewById(R.id.nextButton)
        nextButton.setOnClickListener { onNextButtonClicked(it) }

        view.addOnLayoutChangeListener(LayoutChangeListeners.listener)
        return view
    }

    /**
     * Setup runs only when an activity is attached; otherwise the reference is never observed and
     * analyticsTracker stays null, so every tracking call is skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Setup page title and toolbar
            activity.setTitle(R.string.pr_reset_password_title)
            UiUtils.applyStatusBarColor(activity.window, activity, true)
            UiUtils.setupToolbar(activity as AppCompatActivity, activity.findViewById<Toolbar>(R.id.light_toolbar))
            // Analytics tracker
            analyticsTracker = CompositeEventTracker.getInstance(activity)
            // Observe model changes
            viewModel.reference.observe(viewLifecycleOwner) {
                // Tied to viewLifecycleOwner, so updates stop arriving once the view is destroyed.
                onVrmChanged(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending request so onSubmitResponse or onSubmitError cannot run against
        // views that no longer exist.
        requestSubscription?.unsubscribe()
    }

    /**
     * A null vrm leaves the field as it is but still sets the button inactive. setText fires the
     * TextWatcher, which clears any shown error. The cursor is then moved to the end, so a
     * 7-character value puts it at index 7.
     */
    private fun onVrmChanged(vrm: String?) {
        if (vrm != null) {
            vrmInputEditText.setText(vrm)
            vrmInputEditText.setSelection(vrm.length)
        }
        nextButton.isActivated = isVrmValid(vrm)
    }

    private fun onNextButtonClicked(view: View) {
        // Trimmed, so input of only spaces becomes empty and gets the required-field error below.
        val vrm = vrmInputEditText.text?.toString()?.trim()
        if (vrm == null) return
        if (vrm.isEmpty()) {
            vrmInputLayout.setError(getString(R.string.error_field_required))
            return
        }
        // Each validator error maps to its own message and stops the submit; any result not listed
        // falls back to the required-field message.
        when (vrmValidator.validateName(vrm)) {
            InputValidator.ShortTextError.TOO_LONG -> {
                vrmInputLayout.setError(getString(R.string.invalid_vrn_too_long))
                return
            }
            InputValidator.ShortTextError.TOO_SHORT -> {
                vrmInputLayout.setError(getString(R.string.invalid_vrn_too_short))
                return
            }
            InputValidator.ShortTextError.INVALID_CHAR -> {
                vrmInputLayout.setError(getString(R.string.invalid_vrn_invalid_char))
                return
            }
            InputValidator.ShortTextError.NO_ERROR -> {
                // No errors detected
            }
            else -> {
                vrmInputLayout.setError(getString(R.string.error_field_required))
                return
            }
        }
        // Saves the VRM
        viewModel.setReference(vrm)
        // Creates verify request
        val request = VerificationRequest().also {
            // The VRN is read back from viewModel.reference rather than from the local vrm, so
            // setReference is called before this block; the identifier comes from the stored
            // contact.
            it.setTransport("sms")
            it.setIdentifier(viewModel.contact.value)
            it.setVrn(viewModel.reference.value)
            it.setCountryCode(PaymentDefaults.helper.defaultCount.toString())
            it.setHash(getString(R.string.sms_hash_string))
            it.setResendRequest(false)
        }
        // Sends request
        setLoading(true)
        // Drops any earlier request still running so only the latest response updates the screen.
        requestSubscription?.unsubscribe()
        // Network work runs on the io scheduler and results are delivered on the main thread,
        // where the callbacks change views.
        requestSubscription = SaveRequest(context, request)
            .execute()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->  // OnNext
                onSubmitResponse(response)
            }, { throwable -> // OnError
                onSubmitError(throwable)
            })
        // Hides keyboard
        UiUtils.hideKeyboardFromView(vrmInputEditText.context, vrmInputEditText)
    }

    /**
     * Every response re-enables input first. Only the first entry of errors is used: code 1038 is
     * shown on the VRM field and makes the button inactive until the text changes, other codes go
     * to a toast, and a null or empty list uses the generic message.
     */
    private fun onSubmitResponse(response: ResetTokenResponse) {
        setLoading(false)
        // The returned userToken is stored as the SMS code and attempts are cleared before
        // navigating; saveParcelable runs last so the saved state includes these changes.
        if (response.isSuccess) {
            // Tracks success
            analyticsTracker?.track("pwr_enter_vrm", EventPropertiesBuilder().apply {
                putString("Outcome", "Success")
            }.params)
            // Saves next token
            viewModel.setSmsCode(response.userToken)
            // Resets attempts
            viewModel.setAttempts(null)
            // Navigates to the next screen
            viewModel.navigateTo(5)
            // Saves the new state
            viewModel.saveParcelable()
        } else {
            if (!response.errors.isNullOrEmpty()) {
                val error = response.errors!!.first()
                if (error.errorCode == 1038) {
                    // Shows VRM in error
                    vrmInputLayout.setError(error.errorMessage)
                    // Disables next button
                    nextButton.isActivated = false
                } else {
                    // Shows toast message
                    UiUtils.showMessageOrToast(activity, error.errorMessage, false)
                }
                // Tracks the failure reason
                trackFailure(error.errorMessage, error.errorCode)
            } else {
                // Uses a generic error message
                val message = UiUtils.getGenericErrorMessage(activity)
                // Shows a toast to the user
                UiUtils.showMessageOrToast(activity, message, false)
                // Tracks the failure reason
                trackFailure(message, null)
            }
        }
    }

    /**
     * Handles the stream's error path; the message is extracted from the throwable and tracked
     * with no error code.
     */
    private fun onSubmitError(throwable: Throwable) {
        setLoading(false)
        // If an error occurred, shows a Toast error message
        val message = UiUtils.extractApiErrorMessage(throwable)
        UiUtils.showMessageOrToast(activity, message, false)
        // Tracks the failure reason
        trackFailure(message, null)
    }

    /**
     * Tracks the click and asks the view model for screen 16, the same target
     * PasswordResetMoreInfoFragment uses for its can't-remember link.
     */
    private fun onDeleteClicked(view: View) {
        // Tracks "Can't remember your VRM" link clicks
        analyticsTracker?.track("pwr_cant_remember_vrm", null)
        viewModel.navigateTo(16)
    }

    /**
     * Null or empty input is rejected without calling the validator; otherwise the input is valid
     * only when validateName returns NO_ERROR.
     */
    private fun isVrmValid(vrn: String?) =
        !vrn.isNullOrEmpty() && vrmValidator.validateName(vrn) == InputValidator.ShortTextError.NO_ERROR

    /**
     * Disables both the input and the button while a request runs, so no second tap can start
     * another.
     */
    private fun setLoading(loading: Boolean) {
        vrmInputLayout.setProgress(loading)
        vrmInputLayout.isEnabled = !loading
        nextButton.isEnabled = !loading
    }

    /**
     * Logs the same pwr_enter_vrm event as success, with Outcome set to Failure plus the reason
     * and the code, which is null when there is no API error code.
     */
    private fun trackFailure(reason: String?, errorCode: Int?) {
        // Analytics tracker
        analyticsTracker?.track("pwr_enter_vrm", EventPropertiesBuilder().apply {
            putString("Outcome", "Failure")
            putString("Failure reason", reason)
            putInt("error_code", errorCode)
        }.params)
    }

    @Keep
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
