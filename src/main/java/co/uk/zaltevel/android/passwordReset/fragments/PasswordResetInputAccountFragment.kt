/*
 * A password-reset screen in which the user enters a phone number or email address. The fragment
 * validates the input as it is typed, looks up the account, and then requests a verification code.
 * All shared state sits in the activity-scoped PasswordResetViewModel: the contact, the error
 * code, the view state, the codes and the saved parcelable. The fragment writes to that model and
 * also reacts to its LiveData. onCreateView binds the views before onActivityCreated attaches the
 * observers. Control then runs from onNextClicked through the lookup request and on to requestSms,
 * and each result ends in a navigateTo call with a step number.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.api.manager.request.NameRequest
import app.api.manager.request.SaveRequest
import app.account.request.VerificationRequest
import api.model.response.AccountCapabilities
import api.model.response.ResetTokenResponse
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.OurTextInputLayout
import com.google.android.material.textfield.TextInputEditText
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The two subscriptions hold the in-flight lookup and code requests, so a new request can cancel
 * the older one.
 */
class PasswordResetInputAccountFragment : Fragment() {

    private var lookupSubscription: Subscription? = null
    private var smsSubscription: Subscription? = null
    private var analyticsTracker: CompositeEventTracker? = null

    private val identifierValidator = InputValidator()

    private val viewModelDelegate: PasswordResetViewModel by activityViewModels()

    private lateinit var accountInputLayout: OurTextInputLayout
    private lateinit var accountInputEditText: TextInputEditText
    private lateinit var disclaimerTextView: TextView
    private lateinit var nextButton: Button

    /**
     * This runs after onCreateView, so the lateinit views already exist when the observers fire.
     * The observers use viewLifecycleOwner, so they stop delivering once the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            activity.setTitle(R.string.pr_reset_password_title)
            UiUtils.applyStatusBarColor(activity.window, activity, true)
            val toolbar = activity.findViewById<Toolbar>(R.id.light_toolbar)
            // The cast assumes the host is an AppCompatActivity, and the toolbar must be present
            // in the activity layout.
            UiUtils.setupToolbar(activity as AppCompatActivity, toolbar)

            analyticsTracker = CompositeEventTracker.getInstance(activity)

            viewModelDelegate.contact.observe(viewLifecycleOwner, Observer { onAccountPrefilled(it) })
            viewModelDelegate.errorCode.observe(viewLifecycleOwner, Observer { onErrorCodeChanged(it) })
            viewModelDelegate.state.observe(viewLifecycleOwner, Observer { onNextEnabledChanged(it) })
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_pwr_input_account, container, false)

        disclaimerTextView = v.findViewById(R.id.disclaimer)
        accountInputLayout = v.findViewById(R.id.accountInputLayout)
        accountInputEditText = v.findViewById(R.id.accountInputEditText)
        // The watcher runs on every edit, including the setText in onAccountPrefilled, so
        // prefilled values are also validated here.
        accountInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value: String? = s?.toString()?.trim()

                // Any error shown by onErrorCodeChanged is cleared as soon as the user types
                // again.
                accountInputLayout.error = null
                accountInputLayout.isErrorEnabled = false

                // The phone check runs before the email check, so a value that passes both shows
                // the SMS disclaimer.
                when {
                    viewModelDelegate.isValidPhone(value) -> {
                        disclaimerTextView.setText(R.string.pr_confirm_sms)
                        disclaimerTextView.visibility = View.VISIBLE
                    }
                    identifierValidator.isValidEmail(value) -> {
                        disclaimerTextView.setText(R.string.pr_confirm_email)
                        disclaimerTextView.visibility = View.VISIBLE
                    }
                    else -> {
                        disclaimerTextView.visibility = View.GONE
                    }
                }

                // 100 means the identifier passed validation
                nextButton.isActivated =
                        viewModelDelegate.classifyContact(value) == 100
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        nextButton = v.findViewById(R.id.nextButton)
        // isActivated marks the input as valid, while isEnabled is controlled separately by
        // setLoading and onNextEnabledChanged.
        nextButton.setOnClickListener { onNextClicked(it) }

        v.addOnLayoutChangeListener(KeyboardLayoutChangeListener)
        return v
    }

    /**
     * Once the view is destroyed the screen receives no lookup or SMS callbacks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lookupSubscription?.unsubscribe()
        smsSubscription?.unsubscribe()
    }

    /**
     * Called from the contact observer. Setting the text also fires the TextWatcher.
     */
    private fun onAccountPrefilled(value: String?) {
        accountInputEditText.setText(value)
        if (value != null) {
            // This puts the cursor after the last character so the user can keep typing.
            accountInputEditText.setSelection(value.length)
            // This overrides the visibility the watcher chose, so a prefilled email hides the
            // disclaimer while a prefilled phone shows it.
            disclaimerTextView.visibility = if (viewModelDelegate.isValidPhone(value))
                View.VISIBLE
            else
                View.GONE
        }
    }

    /**
     * There are two paths. If a saved parcelable matches this number and already has a
     * verification code, its state is restored and the lookup is skipped. Otherwise the input is
     * classified and, if valid, looked up.
     */
    private fun onNextClicked(v: View?) {
        val value: String? = accountInputEditText.text?.toString()?.trim()
        if (value != null) {
            viewModelDelegate.setContact(value)
            val parcelable = viewModelDelegate.restoreParcelable()
            if (parcelable == null ||
                    parcelable.mobileNumber != value ||
                    parcelable.verificationCode == null) {

                val errorCode = viewModelDelegate.classifyContact(value)
                // Setting the error code also triggers onErrorCodeChanged through the observer, so
                // invalid input shows its message without a network call.
                viewModelDelegate.setErrorCode(errorCode)

                if (errorCode == 100) {

                    val contact: String? = viewModelDelegate.contact.value
                    // The email-or-phone decision reads the contact back from the view model and
                    // looks for an '@'. A null contact counts as a phone.
                    val isEmail: Boolean = contact?.contains("@") ?: false

                    // Cancelling the previous lookup stops a stale response from routing the
                    // screen after a newer tap.
                    lookupSubscription?.unsubscribe()
                    // Old codes are cleared so a later step cannot reuse codes from an earlier
                    // identifier.
                    viewModelDelegate.setSmsCode(null)
                    viewModelDelegate.setEmailCode(null)
                    setLoading(true)

                    lookupSubscription =
                            NameRequest(context, contact)
                                    .execute()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                            { response: AccountCapabilities -> onLookupResponse(isEmail, response) },
                                            { error: Throwable -> onLookupError(isEmail, error) }
                                    )
                }

                UiUtils.hideKeyboardFromView(accountInputEditText.context, accountInputEditText)
            } else {
                // Restoring the view model from the parcelable lets navigateTo resume at the saved
                // step with the saved attempts, reference and code.
                viewModelDelegate.setAttempts(parcelable.returnStep)
                viewModelDelegate.setContact(parcelable.mobileNumber)
                viewModelDelegate.setReference(parcelable.emailAddress)
                viewModelDelegate.setSmsCode(parcelable.verificationCode)
                parcelable.step?.let { step -> viewModelDelegate.navigateTo(step.toInt()) }
            }
        }
    }

    /**
     * Enabled only while the view state is on step 1. setLoading also writes isEnabled, and
     * whichever writes last decides.
     */
    private fun onNextEnabledChanged(state: PasswordResetViewModel.ViewState?) {
        if (state != null) {
            nextButton.isEnabled = state.step == 1
        }
    }

    private fun onErrorCodeChanged(errorCode: Int?) {
        if (errorCode != null) {
            if (errorCode == 100) {
                accountInputLayout.error = null
                nextButton.isActivated = true
            } else {
                // Codes 101 to 104 map to messages, and any other non-100 code shows no message.
                // Code 104 is the one set after a lookup return code of 400.
                val text: String? = when (errorCode) {
                    101 -> getString(R.string.error_field_required)
                    102 -> getString(R.string.pr_invalid_cli)
                    103 -> getString(R.string.pr_invalid_account_identifier)
                    104 -> getString(R.string.pr_error_no_such_account)
                    else -> null
                }
                accountInputLayout.error = text
                // With a message shown, the button is deactivated. For an unmapped code the text
                // is null, so the button stays activated.
                nextButton.isActivated = text == null
            }
        }
    }

    /**
     * Connectivity failures get a fixed network message, and other errors use the message
     * extracted from the API error. The screen is then sent to step 1.
     */
    private fun onLookupError(isEmail: Boolean, error: Throwable) {
        setLoading(false)
        val message = if (error is NetworkException &&
                error.kind == NetworkException.ErrorKind.NETWORK)
            getString(R.string.error_network_problems)
        else
            UiUtils.extractApiErrorMessage(error)
        UiUtils.showMessageOrToast(activity, message, false)
        trackLookupFailure(isEmail, message, null)
        viewModelDelegate.navigateTo(1)
    }

    /**
     * On success, the branches are tried in order. Email always goes to email verification. A
     * phone with an available email address and recent activity gets an SMS. Otherwise the phone
     * goes to step 2 if canUseVrm is set, or to step 15 if the account can be archived. The last
     * branch sends an SMS for step 19 and records it as a failure with code 418.
     */
    private fun onLookupResponse(isEmail: Boolean, response: AccountCapabilities) {
        if (response.isSuccess!!) {
            when {
                isEmail -> {
                    // In the branches that call requestSms, loading stays on until onSmsResponse
                    // or onSmsError turns it off.
                    requestSms("email", 4)
                    trackLookupSuccess("Email address", "Email")
                }
                response.availableEmailAddress!! && response.recentlyActive!! -> {
                    requestSms("sms", 5)
                    trackLookupSuccess("Mobile number", "SMS")
                }
                response.canUseVrm!! -> {
                    setLoading(false)
                    trackLookupSuccess(
                            "Mobile number",
                            when {
                                !response.availableEmailAddress!! -> "VRM no email"
                                !response.recentlyActive!! -> "VRM inactive"
                                else -> null
                            })
                    viewModelDelegate.navigateTo(2)
                }
                response.canArchiveAccount!! -> {
                    setLoading(false)
                    trackLookupSuccess("Mobile number", "Delete")
                    viewModelDelegate.navigateTo(15)
                }
                else -> {
                    requestSms("sms", 19)
                    trackLookupFailure(false, null, 418)
                }
            }
        } else {
            // A null return code is treated as 0, so it does not match 400. A 400 does not
            // navigate away; it sets error code 104 so the field shows the no-such-account
            // message.
            if (response.returnCode ?: 0 == 400) {
                setLoading(false)
                trackLookupFailure(isEmail, getString(R.string.pr_error_no_such_account), 400)
                viewModelDelegate.setErrorCode(104)
            } else if (response.errors?.isNotEmpty() == true) {
                // Only the first error is shown and tracked.
                val error = response.errors!!.first()
                setLoading(false)
                UiUtils.showMessageOrToast(activity, error.errorMessage, false)
                trackLookupFailure(isEmail, error.errorMessage, error.errorCode)
                viewModelDelegate.navigateTo(1)
            } else {
                setLoading(false)
                val message = UiUtils.getGenericErrorMessage(activity)
                UiUtils.showMessageOrToast(activity, message, false)
                trackLookupFailure(isEmail, message, null)
                viewModelDelegate.navigateTo(1)
            }
        }
    }

    private fun onSmsError(error: Throwable) {
        setLoading(false)
        UiUtils.showThrowableMessage(activity, error,false)
    }

    /**
     * On success, the returned user token is stored as the SMS code, attempts are reset, and the
     * screen moves to the step passed in by onLookupResponse. The state is then saved so that
     * onNextClicked can later restore it from restoreParcelable.
     */
    private fun onSmsResponse(nextStep : Int, response: ResetTokenResponse) {
        setLoading(false)
        if (response.isSuccess!!) {
            viewModelDelegate.setSmsCode(response.userToken)
            viewModelDelegate.setAttempts(null)
            viewModelDelegate.navigateTo(nextStep)
            viewModelDelegate.saveParcelable()
        } else if (response.errors?.isNotEmpty() == true) {
            UiUtils.showMessageOrToast(
                        activity,
                        response.errors?.first()?.errorMessage,
                        false
            )
        } else {
            // With no error list, a null message is passed and UiUtils decides what to show.
            UiUtils.showMessageOrToast(activity, null, false)
        }
    }

    /**
     * The transport is either "email" or "sms", and nextStep is the step to open once the code
     * request succeeds. Reference, codes and attempts are cleared first so nothing from an earlier
     * attempt carries into that step.
     */
    private fun requestSms(transport: String, nextStep: Int) {
        viewModelDelegate.setReference(null)
        viewModelDelegate.setSmsCode(null)
        viewModelDelegate.setEmailCode(null)
        viewModelDelegate.setAttempts(null)

        val request =
                VerificationRequest().apply {
                    setSkipVrn("1")
                    setIdentifier(viewModelDelegate.contact.value)
                    // The country code comes from the payment default rather than from the typed
                    // number.
                    setCountryCode(PaymentDefaults.helper.defaultCount.toString())
                    setHash(getString(R.string.sms_hash_string))
                    setTransport(transport)
                    setResendRequest(false)
                }

        setLoading(true)
        // Any earlier code request is cancelled so that only one response can navigate.
        smsSubscription?.unsubscribe()
        smsSubscription =
                SaveRequest(context, request)
                        .execute()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { response: ResetTokenResponse -> onSmsResponse(nextStep, response) },
                                { error: Throwable -> onSmsError(error) })
    }

    /**
     * Disables both the field and the button while a request is running, which blocks double
     * submission.
     */
    private fun setLoading(loading: Boolean) {
        accountInputLayout.setProgress(loading)
        accountInputLayout.isEnabled = !loading
        nextButton.isEnabled = !loading
    }

    /**
     * Records a located account under the "pwr_lookup_account" event. A null route is passed
     * through as it is.
     */
    private fun trackLookupSuccess(identifierType: String, assignedRoute: String?) {
        analyticsTracker?.track("pwr_lookup_account", EventPropertiesBuilder().apply {
            putString("Account located", "Yes")
            putString("Outcome", "Success")
            putString("Identifier type", identifierType)
            putString("Assigned route", assignedRoute)
        }.params)
    }

    /**
     * Uses the same event name as trackLookupSuccess, with "No" and "Failure" set. The reason and
     * the numeric code may each be null.
     */
    private fun trackLookupFailure(isEmail: Boolean, reason: String?, code: Int?) {
        analyticsTracker?.track("pwr_lookup_account", EventPropertiesBuilder().apply {
            putString("Account located", "No")
            putString("Outcome", "Failure")
            putString("Identifier type", if (isEmail) "Email address" else "Mobile number")
            putString("Failure reason", reason)
            putInt("error_code", code)
        }.params)
    }

    @Keep
    companion object {
        const val DEFAULT_STATE = 0
    }
}
