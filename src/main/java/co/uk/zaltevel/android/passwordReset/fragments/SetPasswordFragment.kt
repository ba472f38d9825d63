/*
 * Collects a new password, checks it live against four criteria and submits it with the SMS and
 * email codes held in the shared PasswordResetViewModel. When the activity is created it sets up
 * the toolbar and analytics, clears the stored fingerprint credentials and turns off SmartLock
 * auto sign-in. Each keystroke runs the validator, whose bitmask of unmet criteria drives the
 * criteria icons and the activated state of the next button. Clicking next validates again and
 * sends an UpdateRequest off the main thread. The result goes to the response or error handler,
 * which ends the loading state, reports to analytics and either advances the view model or shows
 * the error.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager
import co.uk.zaltevel.android.managers.SmartLockManager
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.PasswordValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.OurTextInputLayout
import co.uk.zaltevel.android.widgets.TextViewLoader
import com.google.android.material.textfield.TextInputEditText
import api.model.response.EmptyResultResponse
import app.account.request.PasswordResetRequest
import app.api.manager.request.UpdateRequest
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SetPasswordFragment : Fragment() {

    private val viewModel: PasswordResetViewModel by activityViewModels()
    /**
     * Holds the request that is in flight so onDestroyView can unsubscribe it; replaced on each
     * submit.
     */
    private var subscription: Subscription? = null

    private lateinit var passwordInputLayout: OurTextInputLayout
    private lateinit var passwordInputEditText: TextInputEditText

    private val passwordStrengthChecker = PasswordValidator()
    private lateinit var mustHaveEnoughCharsTextView: TextView
    private lateinit var mustHaveUppercaseTextView: TextView
    private lateinit var mustHaveLowercaseTextView: TextView
    private lateinit var mustHaveNumberTextView: TextView

    private lateinit var nextButton: Button
    private lateinit var nextButtonProgressSpinner: TextViewLoader<Button>

    /**
     * Null until onActivityCreated runs, which is why every track call goes through a safe call.
     */
    private var analyticsTracker: CompositeEventTracker? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            it.setTitle(R.string.security_title_set_password)
            UiUtils.applyStatusBarColor(it.window, it, true)
            UiUtils.setupToolbar(it as AppCompatActivity, it.findViewById<Toolbar>(R.id.light_toolbar))

            analyticsTracker = CompositeEventTracker.getInstance(it)

            // clear ALL FP stored credentials
            FingerprintLoginManager(FingerprintStorageManager(it),
                                    FingerprintCipherProvider(),
                                    FingerprintEncoder()).clearStoredCredentials()

            // disable SmartLock on password change
            val smartLockManager = SmartLockManager.getInstance(it.applicationContext)

            // Auto sign-in is only turned off when SmartLock is enabled. This and the fingerprint
            // clearing run on every onActivityCreated, so they run again when the activity is
            // recreated.
            if (smartLockManager.isSmartLockEnabled()) {
                smartLockManager.disableAutoSignIn()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_pwr_set_password, container, false)

        mustHaveEnoughCharsTextView = view.findViewById(R.id.mustHaveEnoughChars)
        mustHaveEnoughCharsTextView.text = buildCriteriaText(R.string.pr_have_at_least, R.string.pr_8_characters)

        mustHaveUppercaseTextView = view.findViewById(R.id.mustHaveUppercase)
        mustHaveUppercaseTextView.text = buildCriteriaText(R.string.pr_include_an, R.string.pr_uppercase_letter)

        mustHaveLowercaseTextView = view.findViewById(R.id.mustHaveLowercase)
        mustHaveLowercaseTextView.text = buildCriteriaText(R.string.pr_include_a, R.string.pr_lowercase_letter)

        mustHaveNumberTextView = view.findViewById(R.id.mustHaveNumber)
        mustHaveNumberTextView.text = buildCriteriaText(R.string.pr_include_a, R.string.pr_number)

        passwordInputLayout = view.findViewById(R.id.passwordInputLayout)
        passwordInputEditText = view.findViewById(R.id.passwordInputEditText)

        // Only afterTextChanged does work: it refreshes the criteria and clears any error from a
        // previous submit as soon as the user edits.
        passwordInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                updatePasswordCriteria(editable?.toString())
                passwordInputLayout.error = null
                passwordInputLayout.isErrorEnabled = false
            }
        })

        nextButton = view.findViewById(R.id.nextButton)
        nextButtonProgressSpinner = TextViewLoader(nextButton)

        // Starts inactive because an empty field fails the criteria; updatePasswordCriteria
        // activates it once the mask reaches DEFAULT_INT.
        nextButton.isActivated = false
        nextButton.setOnClickListener{ onNextClicked(it) }

        passwordInputEditText.requestFocus()

        // Scrolls mainLayout to the bottom whenever the root view is taller than this view by more
        // than 100 dp. For example, at density 2.0 the threshold is 200 px.
        view.addOnLayoutChangeListener{ v, _, top, _, bottom, _, _, _, _ ->
            if (v.rootView.height - (bottom - top) > 100 * v.resources.displayMetrics.density)
                (v.findViewById(R.id.mainLayout) as ScrollView).fullScroll(View.FOCUS_DOWN)
        }

        return view
    }

    private fun updatePasswordCriteria(password: String?) {
        // bitmask of the criteria the password does not meet yet
        val validatePassword = passwordStrengthChecker.validatePassword(password)

        // Each flag is tested on its own, so several criteria can be unmet at once. For example, a
        // mask of 5 (1 or 4) leaves uppercase and number unticked but ticks length and lowercase.
        setCriterionState(validatePassword, 8, mustHaveEnoughCharsTextView)
        setCriterionState(validatePassword, 1, mustHaveUppercaseTextView)
        setCriterionState(validatePassword, 2, mustHaveLowercaseTextView)
        setCriterionState(validatePassword, 4, mustHaveNumberTextView)

        // Zero means no unmet bits, so next is activated only when all four criteria pass.
        nextButton.isActivated = validatePassword == DEFAULT_INT
    }

    /**
     * Joins the two strings and bolds only the second one. For example, a 13-character plain text
     * and a 12-character bold text give a bold span from 13 to 25. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * the span from growing at either end.
     */
    private fun buildCriteriaText(plainTextResId: Int, boldTextResId: Int): SpannableString {
        val plainText = getString(plainTextResId)
        val boldText = getString(boldTextResId)

        val char: Int = plainText.length
        val textString = SpannableString(plainText + boldText)

        textString.setSpan(
            StyleSpan(Typeface.BOLD), char, textString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return textString
    }

    /**
     * Validates again on click rather than trusting the button's activated state, because
     * activation changes only the look and the listener fires either way.
     */
    private fun onNextClicked(view: View) {
        if (passwordInputEditText.text != null) {
            val password = passwordInputEditText.text.toString()

            if (TextUtils.isEmpty(password)) {
                passwordInputLayout.error = getString(R.string.error_field_required)
            } else {
                if (passwordStrengthChecker.validatePassword(password) == DEFAULT_INT) {

                    val request = PasswordResetRequest()

                    // The codes come from the shared view model, filled in by earlier steps of the
                    // flow; the same password fills both the new and the confirm field.
                    request.setUserToken(viewModel.smsCode.value)
                    request.setVerifyToken(viewModel.emailCode.value)
                    request.setNewPassword(password)
                    request.setNewPasswordConfirm(password)

                    // Set before subscribing so the field and button are locked while the request
                    // is running; both handlers undo it first.
                    setLoading(true)

                    // subscribeOn runs the request on an IO thread and observeOn delivers the
                    // result on the main thread, so the handlers can touch views directly.
                    subscription = UpdateRequest(context, request)
                            .observable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                           handleSetPasswordResponse(it)
                                       },
                                       {
                                           handleSetPasswordError(it)
                                       })

                    UiUtils.hideKeyboardFromView(passwordInputEditText.context, passwordInputEditText)
                } else {
                    // The 8 is a format argument for the error string and matches the length shown
                    // in the first criterion.
                    passwordInputLayout.error = getString(R.string.error_password_invalid, 8)
                }
            }
        }
    }

    /**
     * Shows a spinner on both the input layout and the button, and disables them so the password
     * cannot be edited or sent twice.
     */
    private fun setLoading(loading: Boolean) {
        passwordInputLayout.setProgress(loading)
        passwordInputLayout.isEnabled = !loading
        nextButton.isEnabled = !loading
        nextButtonProgressSpinner.setLoading(loading)
    }

    /**
     * Three outcomes: success tracks and resets the view model; an error list shows only its first
     * entry under the field; a failure with no errors falls back to a generic message shown by
     * showMessageOrToast.
     */
    private fun handleSetPasswordResponse(response: EmptyResultResponse) {
        setLoading(false)

        if (response.isSuccess) {
            analyticsTracker?.track("pwr_set_new_password", EventPropertiesBuilder().apply {
                putString("Outcome", "Success")
            }.params)
            viewModel.resetTo(9)
        } else if (!response.errors.isNullOrEmpty()) {
            // The null-or-empty check above comes before this !!, and only the first error's
            // message and code are used.
            response.errors!!.first().apply {
                passwordInputLayout.error = errorMessage
                trackFailure(errorMessage, errorCode)
            }
        } else {
            // No errors returned - report a generic failure message
            UiUtils.getGenericErrorMessage(activity).also {
                UiUtils.showMessageOrToast(activity, it, false)
                trackFailure(it)
            }
        }
    }

    /**
     * Handles a thrown failure, such as one from the transport, rather than an unsuccessful
     * response; the message is taken from the throwable and tracked without an error code.
     */
    private fun handleSetPasswordError(e: Throwable) {
        setLoading(false)

        val errorMessage = UiUtils.extractApiErrorMessage(e)
        UiUtils.showMessageOrToast(activity, errorMessage, false)

        trackFailure(errorMessage)
    }

    /**
     * errorCode defaults to null, so callers that have only a message log the same event name with
     * an empty code.
     */
    private fun trackFailure(errorMessage: String?, errorCode: Int? = null) {
        analyticsTracker?.track("pwr_set_new_password", EventPropertiesBuilder().apply {
            putString("Outcome", "Failure")
            putString("Failure reason", errorMessage)
            putInt("error_code", errorCode)
        }.params)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Once the view is destroyed, this fragment no longer receives results from a request
        // that is still running.
        subscription?.unsubscribe()
    }

    /**
     * Takes the and of the mask and the flag first, then compares it with the flag: a set bit
     * means unmet. For example, with mask 5, flag 4 gives 4, which is unmet, and flag 2 gives 0,
     * which is met. Met criteria get the tick drawable and are enabled.
     */
    private fun setCriterionState(validatePassword: Int, criterionFlag: Int, criterion: TextView) {
        val criterionValid = validatePassword and criterionFlag != criterionFlag
        criterion.setCompoundDrawablesWithIntrinsicBounds(if (criterionValid) R.drawable.ic_criteria_ticked
                                                          else R.drawable.ic_criteria_bullet, 0, 0, 0)
        criterion.isEnabled = criterionValid
    }

    companion object {
        /**
         * The validator result when no criterion is unmet.
         */
        const val DEFAULT_INT = 0
    }
}
