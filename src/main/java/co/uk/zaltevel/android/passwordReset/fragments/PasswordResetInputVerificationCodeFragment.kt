/*
 * Runs the verification-code screen that several view-model steps share. It picks a verification
 * service and strings by the current step, checks a six-digit code that is typed in or read from
 * an incoming SMS, and lets the user ask for a new code. Each network call runs on the io
 * scheduler and reports back on the main thread through one shared subscription, so starting a
 * verify, resend or delete call cancels whichever call is still pending. Results go back to the
 * activity-scoped view model (attempt count, tokens, next step) and to analytics. The SMS receiver
 * is registered in onResume and removed in onPause.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.passwordReset.DefaultVerificationService
import co.uk.zaltevel.android.passwordReset.DeleteAccountVerificationService
import co.uk.zaltevel.android.passwordReset.PasswordResetStringsModel
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.passwordReset.SmsVerificationStringsModel
import co.uk.zaltevel.android.passwordReset.VerificationService
import co.uk.zaltevel.android.passwordReset.VerificationStringsModel
import co.uk.zaltevel.android.utils.AppHolder
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.OurTextInputLayout
import co.uk.zaltevel.android.widgets.TextViewLoader
import com.google.android.gms.common.api.Status
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import api.model.response.GenericResponse
import app.account.request.VerifyTokenRequest
import app.api.manager.request.ListRequest
import com.google.android.gms.auth.api.phone.SmsRetriever
import java.util.regex.Pattern
import rx.Subscription

class PasswordResetInputVerificationCodeFragment : Fragment() {
    /**
     * Scoped to the host activity, so other fragments of the same activity see the same step,
     * contact, tokens and attempt count.
     */
    private val viewModel: PasswordResetViewModel by activityViewModels()
    /**
     * Chosen in onActivityCreated from the current step and used by both verifyCode and
     * onResendClicked.
     */
    private lateinit var verificationModel: VerificationService
    private var analyticsTracker: CompositeEventTracker? = null
    private lateinit var stringsModel: VerificationStringsModel
    /**
     * Only one request is tracked at a time; verify, resend and delete each unsubscribe it before
     * replacing it.
     */
    private var subscription: Subscription? = null
    /**
     * Set only from a failed verify response and cleared by a successful resend. While it is true,
     * the text watcher stops clearing errors and submitting codes, and setLoading keeps the input
     * disabled.
     */
    private var attemptsExhausted = false
    private lateinit var headerTextView: TextView
    private lateinit var verificationCodeSentTextView: TextView
    /**
     * In step 6 this is replaced by the delete button, so the watcher and a successful verify
     * enable delete instead.
     */
    private lateinit var nextButton: Button
    private lateinit var resendCodeButton: TextView
    private lateinit var verificationCodeInputLayout: OurTextInputLayout
    private lateinit var verificationCodeInputEditText: TextInputEditText
    private lateinit var resendButtonProgressSpinner: TextViewLoader<TextView>
    private lateinit var nextButtonProgressSpinner: TextViewLoader<Button>

    /**
     * Runs after onCreateView, so the lateinit views already exist when their text is written
     * here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        if (activity != null) {
            UiUtils.applyStatusBarColor(activity.window, activity, true)
            analyticsTracker = CompositeEventTracker.getInstance(activity)
            var title = getString(R.string.pr_reset_password_title)
            // Step 6 uses the delete-account service and SMS strings and swaps next for the delete
            // button. Steps 5 and 19 use the default service with SMS strings, and step 4 uses the
            // default service with password-reset strings.
            when (viewModel.currentStep) {
                6 -> {
                    verificationModel = DeleteAccountVerificationService()
                    stringsModel = SmsVerificationStringsModel(activity.baseContext)
                    title = getString(R.string.pr_delete_account_title)
                    view?.findViewById<View>(R.id.nextButton)?.visibility = View.GONE
                    requireView().findViewById<Button>(R.id.deleteButton).apply {
                            visibility = View.VISIBLE
                            setOnClickListener(::onDeleteClicked)
                        }
                        .let { nextButton = it }
                    // Rebuilt so that the loading state in submit shows on the delete button
                    // rather than on the hidden next button.
                    nextButtonProgressSpinner = TextViewLoader(nextButton)
                }
                5, 19 -> {
                    verificationModel = DefaultVerificationService()
                    stringsModel = SmsVerificationStringsModel(activity.baseContext)
                }
                4 -> {
                    verificationModel = DefaultVerificationService()
                    stringsModel = PasswordResetStringsModel(activity.baseContext)
                }
                else -> {
                    // For any other step the method returns here, so the title, toolbar and texts
                    // below are never set.
                    FirebaseCrashlytics.getInstance().log("PWR-vc unexpected state ${viewModel.currentStep}")
                    return
                }
            }
            activity.setTitle(title)
            UiUtils.setupToolbar(
                activity as AppCompatActivity?,
                activity.findViewById(R.id.light_toolbar)
            )
            // stringsModel is initialised only in a matched branch, which is why these writes come
            // after the when.
            headerTextView.text = stringsModel.verifyTitle
            resendCodeButton.text = stringsModel.resendLabel
            verificationCodeSentTextView.text =
                stringsModel.getCodeSentMessage(viewModel.contact.value)
            verificationCodeSentTextView.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
                R.layout.fragment_pwr_input_verification_code,
                container,
                false
            )
        headerTextView = view.findViewById(R.id.headerText)
        verificationCodeSentTextView = view.findViewById(R.id.verificationCodeSent)
        verificationCodeInputLayout= view.findViewById(R.id.verificationCodeInputLayout)
        verificationCodeInputEditText = view.findViewById<TextInputEditText>(R.id.verificationCodeInputEditText).apply {

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Any edit first resets the screen to unverified: next is disabled, resend enabled
                // and the tick hidden. Unless attempts are exhausted, the trimmed text is
                // submitted once it is exactly six characters and all digits. For example " 123456
                // " trims to 123456 and is verified, 12a456 shows the invalid-code error, and
                // shorter input just waits.
                override fun afterTextChanged(mutableText: Editable?) {
                    nextButton.apply {
                        isEnabled = false
                        isActivated = false
                    }
                    resendCodeButton.isEnabled = true
                    verificationCodeInputLayout.setTickVisible(false)
                    if (!attemptsExhausted) {
                        verificationCodeInputLayout.error = null
                        verificationCodeInputLayout.isErrorEnabled = false
                        mutableText?.toString()?.trim()?.apply {
                            if (length == 6) {
                                if (TextUtils.isDigitsOnly(this)) {
                                    verifyCode(this)
                                } else verificationCodeInputLayout.error = getString(R.string.dialog_verify_mobile_invalid_verify_code)
                            }
                        }
                    }
                }
            })
        }
        resendCodeButton = view.findViewById<TextView>(R.id.resendCodeButton).apply {
            setOnClickListener(::onResendClicked)
        }
        resendButtonProgressSpinner = TextViewLoader(resendCodeButton)
        view.findViewById<Button>(R.id.nextButton).apply {
            setOnClickListener(::onNextClicked)
        }.let {
            nextButton = it
            nextButtonProgressSpinner = TextViewLoader(nextButton)
        }
        verificationCodeInputEditText.requestFocus()
        // Scrolls by the height the layout loses when it shrinks
        view.addOnLayoutChangeListener { changedView, _, top, _, bottom, _, topWas, _, bottomWas ->
            val lastHeight = bottomWas - topWas
            val currentHeight = bottom - top
            // Posting delays the scroll until the current layout pass finishes; for example a drop
            // in height from 800 to 500 pixels scrolls by 300.
            if (currentHeight < lastHeight) {
                changedView.post {
                    changedView.scrollBy(0, lastHeight - currentHeight)
                }
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver listens only while the fragment
        // is resumed.
        activity?.application?.unregisterReceiver(smsReceiver)
    }

    override fun onDestroyView() {
        // Dropping the subscription stops responses from reaching this fragment's views after
        // they are destroyed.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.takeIf {
            !it.isFinishing
        }?.apply {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
            // Registered on the application context with the SmsRetriever send permission, so only
            // broadcasts from a sender holding that permission reach smsReceiver.
            application.registerReceiver(
                smsReceiver,
                intentFilter,
                "com.google.android.gms.auth.api.phone.permission.SEND",
                null
            )
            // Starts a new retrieval window each time the fragment resumes; the result arrives as
            // the SMS_RETRIEVED broadcast.
            SmsRetriever.getClient(this).startSmsRetriever()
        }
    }

    /**
     * Accepts only SMS_RETRIEVED intents that carry a status extra, and acts only when that status
     * code is 0.
     */
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.takeIf {
                intent.action == "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
            }?.extras?.takeIf {
                it.containsKey("com.google.android.gms.auth.api.phone.EXTRA_STATUS")
            }?.let {
                val smsRetrieverStatus = it["com.google.android.gms.auth.api.phone.EXTRA_STATUS"] as Status?
                if (smsRetrieverStatus != null) {
                    if (smsRetrieverStatus.statusCode == 0) {
                        val smsMessage = it.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                        // Takes the first run of six digits in the message: "Code 123456" gives
                        // 123456, and a seven-digit run 1234567 also gives 123456. Setting the
                        // text fires the watcher, which verifies the code. With no match the field
                        // is cleared instead.
                        val pattern = Pattern.compile("[0-9]{6}")
                        val matcher = smsMessage?.let { message -> pattern.matcher(message) }
                        val verificationCodeFromSms = if (matcher?.find() == true) matcher.group(0) else null
                        verificationCodeInputEditText.setText(verificationCodeFromSms ?: "")
                    }
                }
            }
        }
    }

    /**
     * Posts the code together with the SMS token from the view model and the current request
     * number, showing progress while the call runs.
     */
    private fun verifyCode(code: String) {
        val codeInt = try {
            Integer.parseInt(code)
        } catch (notNumber: NumberFormatException) {
            verificationCodeInputLayout.error = getString(R.string.dialog_verify_mobile_invalid_verify_code)
            return
        }
        // Captured before the call so that the response and its analytics use the number this
        // attempt was sent with.
        val request = this.requestNumber
        setLoading(true)
        subscription?.unsubscribe()
        subscription = verificationModel.postResetCode(codeInt, context, viewModel.smsCode.value, request)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    setLoading(false)
                    // Each answered attempt is counted, successful or not. With no stored count
                    // the request is 1, and attempts becomes 2. Errors in the error handler below
                    // do not advance it.
                    viewModel.setAttempts(request + 1)
                    if (response.isSuccess) {
                        // The returned verify token is kept as the email code, which submit passes
                        // on in step 6 as the verify token.
                        viewModel.setEmailCode(response.verifyToken)
                        analyticsTracker?.track("pwr_verify_account", buildAnalyticsEvent(request).apply { putString("Outcome", "Success") }.params)
                        verificationCodeInputLayout.setTickVisible(true)
                        headerTextView.requestFocus()
                        UiUtils.hideKeyboardFromView(verificationCodeInputEditText.context, verificationCodeInputEditText)
                        AppHolder.setSession(null)
                        // Once the code is verified, resend is disabled and next is enabled; any
                        // further edit undoes both through the watcher.
                        resendCodeButton.isEnabled = false
                        nextButton.apply {
                            isEnabled = true
                            isActivated = true
                        }
                        return@subscribe
                    }
                    // A failure without an error list falls back to a generic message shown as a
                    // message or toast.
                    if (response.errors.isNullOrEmpty()) {
                        UiUtils.getGenericErrorMessage(this.activity).run {
                            UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                            reportVerifyFailure(this, null, request)
                        }
                    } else {
                        val firstError = response.errors!!.first()
                        var errorMsg = firstError.errorMessage
                        // For example, remainingAttempts 0 marks the attempts exhausted. The first
                        // error's message is then replaced by the exhausted-attempts text, the
                        // input is disabled and the watcher stops auto-submitting until a resend
                        // succeeds.
                        attemptsExhausted = response.remainingAttempts <= 0
                        if (attemptsExhausted) {
                            errorMsg = getString(R.string.pr_exhausted_attempts)
                            verificationCodeInputLayout.isEnabled = false
                            AppHolder.setSession(null)
                        }
                        nextButton.isActivated = !attemptsExhausted
                        verificationCodeInputLayout.error = errorMsg
                        reportVerifyFailure(errorMsg, firstError.errorCode, request)
                    }
                },
                { error ->
                    setLoading(false)
                    // Errors emitted by the observable end here. Their message is extracted and
                    // shown, and the attempt count is left unchanged.
                    UiUtils.extractApiErrorMessage(error).run {
                        UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                        reportVerifyFailure(this, null, request)
                    }
                })
    }

    /**
     * Next and delete both go through submit, which branches on the step.
     */
    private fun onNextClicked(view: View) = submit()

    private fun onDeleteClicked(view: View) = submit()

    /**
     * Step 4 moves the flow to step 7 and step 5 to step 8, while step 6 sends the delete request.
     * Any other step, such as 19, does nothing here.
     */
    private fun submit() {
        when (viewModel.currentStep) {
            4 -> viewModel.resetTo(7)
            5 -> viewModel.resetTo(8)
            6 -> {
                // Pairs the SMS user token with the verify token saved by a successful verifyCode.
                val request = VerifyTokenRequest().apply {
                    setUserToken(viewModel.smsCode.value)
                    setVerifyToken(viewModel.emailCode.value)
                }
                val listRequest = ListRequest(context, request)
                nextButtonProgressSpinner.startLoading()
                subscription?.unsubscribe()
                subscription = listRequest.execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response ->
                            nextButtonProgressSpinner.stopLoading()
                            if (response.isSuccess) {
                                analyticsTracker?.track("pwr_delete_account", EventPropertiesBuilder().apply { putString("Outcome", "Success") }.params)
                                // A successful delete moves the flow to step 17.
                                viewModel.resetTo(17)
                                return@subscribe
                            }
                            if (response.errors.isNullOrEmpty()) {
                                UiUtils.getGenericErrorMessage(this.activity).run {
                                    UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                                    reportDeleteFailure(this, null)
                                }
                                return@subscribe
                            }
                            val firstError = response.errors!!.first()
                            UiUtils.showMessageOrToast(this.activity, firstError.errorMessage, false)
                            reportDeleteFailure(firstError.errorMessage, firstError.errorCode)
                        },
                        { error ->
                            nextButtonProgressSpinner.stopLoading()
                            UiUtils.extractApiErrorMessage(error).run {
                                UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                                reportDeleteFailure(this, null)
                            }
                        })
            }
        }
    }

    /**
     * Requests a new code over the strings model's channel for the stored contact and reference,
     * with the resend button showing progress until the call ends.
     */
    private fun onResendClicked(view: View) {
        resendButtonProgressSpinner.startLoading()
        subscription?.unsubscribe()
        subscription = verificationModel.verifyCode(
            context,
            stringsModel.channelId,
            viewModel.contact.value,
            viewModel.reference.value
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    resendButtonProgressSpinner.stopLoading()
                    if (response.isSuccess) {
                        // The new user token replaces the old one, so the next verify is checked
                        // against the fresh code. Exhaustion is then cleared and the input
                        // re-enabled.
                        viewModel.setSmsCode(response.userToken)
                        viewModel.clearFields()
                        val requestsRemaining = response.remainingAttempts
                        attemptsExhausted = false
                        verificationCodeInputLayout.isEnabled = true
                        activity?.takeIf {
                            !it.isFinishing
                        }?.apply {
                            // Starts a new retriever window so the fresh SMS can be read
                            // automatically.
                            SmsRetriever.getClient(this).startSmsRetriever()
                            // Falls back to the new-code title when the response has no remaining
                            // count or the strings model returns null for it.
                            val requestsRemainingText = (if (requestsRemaining != null)
                                stringsModel.getRequestsRemaining(requestsRemaining)
                            else null) ?: getString(R.string.dialog_new_code_sent_title)
                            // Clearing the input fires the watcher, which resets next and the
                            // tick; empty text is never submitted.
                            verificationCodeInputEditText.setText("")
                            PopupDialog.PopupDialogBuilder(this).apply {
                                setTitle(R.string.dialog_new_code_sent_title)
                                message = requestsRemainingText
                                setNegativeButton(R.string.dismiss, null)
                                show()
                            }
                        }
                        analyticsTracker?.let { tracker ->
                            tracker.track("pwr_resend_verification",
                                buildAnalyticsEvent(requestNumber).apply {
                                    putString("Outcome", "Success")
                                    putString("Method", stringsModel.channelName)
                                }.params)
                        }
                        return@subscribe
                    }
                    if (response.errors.isNullOrEmpty()) {
                        UiUtils.getGenericErrorMessage(this.activity).run {
                            UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                            reportResendFailure(this, null)
                        }
                        return@subscribe
                    }
                    val firstError = response.errors!!.first()
                    activity?.takeIf {
                        !it.isFinishing
                    }?.apply {
                        val title: String?
                        val message: String?
                        val negativeButtonText: String?
                        when (firstError.errorCode) {
                            1005 -> {
                                title = getString(R.string.dialog_code_already_sent_title)
                                message = firstError.errorMessage
                                negativeButtonText = getString(R.string.pr_try_again_later)
                            }
                            1020 -> {
                                title = stringsModel.limitReachedTitle
                                message = stringsModel.maxCodesReachedMessage
                                negativeButtonText = getString(R.string.dismiss)
                            }
                            else -> {
                                title = getString(R.string.info)
                                message = firstError.errorMessage
                                negativeButtonText = getString(R.string.dismiss)
                            }
                        }
                        PopupDialog.PopupDialogBuilder(this).apply {
                            this.title = title
                            this.message = message
                            this.negativeText = negativeButtonText
                            this.negativeListener = null
                            show()
                        }
                    }
                    reportResendFailure(firstError.errorMessage, firstError.errorCode)
                },
                { error ->
                    resendButtonProgressSpinner.stopLoading()
                    UiUtils.extractApiErrorMessage(error).run {
                        UiUtils.showMessageOrToast(this@PasswordResetInputVerificationCodeFragment.activity, this, false)
                        reportResendFailure(this, null)
                    }
                }
            )
    }

    /**
     * Route is Delete in step 6 and Reset in every other step.
     */
    private fun buildAnalyticsEvent(requestNumber: Int): EventPropertiesBuilder {
        return EventPropertiesBuilder().apply {
            putInt("Request number", requestNumber)
            when (viewModel.currentStep) {
                6 -> putString("Route", "Delete")
                else -> putString("Route", "Reset")
            }
        }
    }

    private fun reportResendFailure(failureReason: String?, errorCode: Int?) {
        analyticsTracker?.track("pwr_resend_verification",
            buildAnalyticsEvent(requestNumber).apply {
                putString("Outcome", "Failure")
                putString("Method", stringsModel.channelName)
                putString("Failure reason", failureReason)
                putInt("error_code", errorCode)
            }.params)
    }

    /**
     * Takes the request number captured by verifyCode rather than reading it again.
     */
    private fun reportVerifyFailure(failureReason: String?, errorCode: Int?, requestNumber: Int) {
        analyticsTracker?.track("pwr_verify_account",
            buildAnalyticsEvent(requestNumber).apply {
                putString("Outcome", "Failure")
                putString("Failure reason", failureReason)
                putInt("error_code", errorCode)
            }.params)
    }

    /**
     * Delete events carry no request number or route.
     */
    private fun reportDeleteFailure(failureReason: String, errorCode: Int?) {
        analyticsTracker?.track("pwr_delete_account",
            EventPropertiesBuilder().apply {
                putString("Outcome", "Failure")
                putString("Failure reason", failureReason)
                putInt("error_code", errorCode)
            }.params)
    }

    /**
     * Falls back to 1 while the view model holds no attempt count.
     */
    private val requestNumber: Int
        get() = viewModel.attempts.value ?: 1

    /**
     * If attempts are exhausted, the input stays disabled after loading ends, while resend is
     * re-enabled either way.
     */
    private fun setLoading(loading: Boolean) {
        verificationCodeInputLayout.setProgress(loading)
        verificationCodeInputLayout.isEnabled = !(loading || attemptsExhausted)
        resendCodeButton.isEnabled = !loading
    }

    @Keep
    companion object {
        const val INITIAL_STATE = 0
    }
}
