/*
 * Collects an email, a new password and acceptance of the terms, checks them on the device, then
 * sends an account update and, if that succeeds, logs in again with the new password. onCreate
 * wires the views, reads the account and current password from the launching intent, and builds
 * the checkbox label with two clickable terms links. onSaveClicked chains the update call into
 * completeAccountLogin, running it on an IO thread and delivering the result on the main thread to
 * handleLoginResult or handleCompletionError. loginSubscription holds that chain so onDestroy can
 * cancel it. Both the back button and the logout menu item open the same logout confirmation, and
 * each outcome is sent to the event tracker.
 */
package co.uk.zaltevel.android.accountcompletion

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.checkout.LoginAction
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.pojos.PerformLoginReturn
import co.uk.zaltevel.android.textwatchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.LinkHelper
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.PasswordCompletionView

import com.google.android.material.textfield.TextInputLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics

import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException

import app.account.model.CountryRequest
import app.account.model.UserAccount
import app.account.request.AccountUpdateRequest
import api.model.response.SecurityPreferencesResponse
import app.api.AccountUpdateCall

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountCompletionActivity : BaseActivity() {

    private lateinit var storedPreferences: AppPreferences

    /**
     * Read by both terms spans when they open the terms page; stays null when the intent has no
     * "UserProperties" extra.
     */
    internal var userProperties: UserAccount? = null
    /**
     * Passed unchanged into the update request; null when the intent has no "currentPassword"
     * extra.
     */
    private var currentPassword: String? = null

    private lateinit var mainLayout: View
    private lateinit var progressBar: View

    private lateinit var passwordCompletionView: PasswordCompletionView

    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailEditText: EditText
    private val emailValidator = InputValidator()

    private lateinit var termsCheckbox: CheckBox
    private lateinit var termsError: TextView

    private val spanHelper = LinkHelper()

    private var loginSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_completion_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        storedPreferences = AppPreferences(this)

        passwordCompletionView = findViewById(R.id.complete_registration_pwd)
        mainLayout = findViewById(R.id.account_completion_layout)
        progressBar = findViewById(R.id.progress_status)
        termsCheckbox = findViewById(R.id.account_completion_checkbox)
        termsError = findViewById(R.id.account_completion_checkbox_error)
        emailEditText = findViewById(R.id.ivr_reg_email)
        emailLayout = findViewById(R.id.ivr_reg_email_layout)

        if(intent.hasExtra("UserProperties")) {
            userProperties = intent.getParcelableExtra("UserProperties")
        }

        if(intent.hasExtra("currentPassword")) {
            currentPassword = intent.getStringExtra("currentPassword")
        }

        val saveButton = findViewById<Button>(R.id.account_completion_save)
        saveButton.setOnClickListener { onSaveClicked(it) }

        val registrationComplete = getString(R.string.registration_complete_tandc)
        // The terms link text is passed with TermsOfServiceDefaultSpan, which opens page index 0.
        // The privacy link text below is passed with TermsOfServiceSpan, which uses index 1.
        val termsOfServiceLinkText = spanHelper.createLinkedText(registrationComplete, getString(R.string.registration_complete_tandc_link_text), TermsOfServiceDefaultSpan(this))

        val termsOfServiceLinkSpan = getString(R.string.registration_complete_privacy_link_text)
        val linkSpans = arrayOf<ClickableSpan>(TermsOfServiceSpan(this))
        spanHelper.applySpans(termsOfServiceLinkText, termsOfServiceLinkSpan, linkSpans)

        // Without LinkMovementMethod, taps on the clickable spans inside the checkbox label would
        // not reach their onClick.
        termsCheckbox.movementMethod = LinkMovementMethod.getInstance()
        termsCheckbox.text = termsOfServiceLinkText
        termsCheckbox.setOnClickListener { onTermsCheckClicked(it) }

        // The watcher gets the same layout that onSaveClicked sets email errors on.
        emailEditText.addTextChangedListener(ErrorClearingWatcher(emailLayout))

        // Reaching this screen is recorded as a successful login under the
        // "account_incomplete_login" event.
        CompositeEventTracker.getInstance(this).
                track("account_incomplete_login",
                        EventPropertiesBuilder().putString("Outcome", "Success").params)
    }

    override fun onBackPressed() {
        // Block the back button
        showLogoutDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.account_completion_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.logout) {
            showLogoutDialog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog is built with cancelable set to false. Cancel has no listener, and the logout
     * itself is carried out by AccountCompletionDialogListener.
     */
    private fun showLogoutDialog() {
        val builder = PopupDialog.PopupDialogBuilder(this)
        builder.cancelable = false
        builder.setTitle(R.string.logout)
        builder.setMessage(R.string.log_out_confirm_temp)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.logout, AccountCompletionDialogListener(this))
        builder.show()
    }

    /**
     * Swaps the form and the spinner so that exactly one of them is visible.
     */
    override fun showProgress(isShown: Boolean) {
        mainLayout.visibility = if (isShown) View.GONE else View.VISIBLE
        progressBar.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // After destroy the pending request's result is dropped, so neither handler runs for it.
        loginSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Every check runs with no early return, so all errors show at once. Focus goes to the last
     * field that set focusView, and email checks come after the terms check. For example, with the
     * terms unchecked and the email empty, both errors appear and focus lands on the email field.
     * A failed password check cancels the save but does not move focus.
     */
    fun onSaveClicked(view: View) {

        val currentEmailLayout = findViewById<TextInputLayout>(R.id.ivr_reg_email_layout)
        val emailAddress = emailEditText.text.toString().trim()

        // Check for a valid inputs.

        var cancel = false
        var focusView: View? = null

        if(!termsCheckbox.isChecked) {
            termsError.visibility = View.VISIBLE
            cancel = true
            focusView = termsCheckbox
        }

        if (TextUtils.isEmpty(emailAddress)) {
            focusView = emailEditText
            currentEmailLayout.setError(getString(R.string.error_field_required))
            cancel = true
        } else if (!emailValidator.isValidEmail(emailAddress)) {
            focusView = emailEditText
            currentEmailLayout.setError(getString(R.string.invalid_email))
            cancel = true
        }

        if(!passwordCompletionView.validatePassword()) {
            cancel = true
        }

        if (focusView != null) {
            // There was an error, don't attempt login
            focusView.requestFocus()
        }

        if(!cancel) {

            showProgress(true)

            val email = emailEditText.text.toString().trim()
            val password = passwordCompletionView.getPassword()

            val requestAccept = CountryRequest()
            // The online terms acceptance always carries the country code "GB".
            requestAccept.setCountryCode("GB")

            // Save data
            val accountUpdateRequest = AccountUpdateRequest()
            accountUpdateRequest.setEmail(email)
            accountUpdateRequest.setPassword(password)
            accountUpdateRequest.setCurrentPassword(currentPassword)
            accountUpdateRequest.setOnlineTerms(requestAccept)

            val apiCall = AccountUpdateCall(this, accountUpdateRequest)
            val result = apiCall.execute()

            // flatMap starts the login only after the update emits a response. Any error from the
            // update call or the login ends up in handleCompletionError. observeOn puts both
            // handlers on the main thread, where they change views.
            loginSubscription = result
                    .flatMap { response -> this.completeAccountLogin(password, response) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        handleLoginResult(it)
                    }, {
                        handleCompletionError(it)
                    })
        }
    }

    /**
     * A successful response logs in with the phone number stored in preferences as the username
     * and the new password. A failed response becomes an error carrying only the first server
     * error message, or a generic message if there are none. Because that Throwable is not a
     * ZalteVelApiException, handleCompletionError shows it in an info dialog.
     */
    private fun completeAccountLogin(password: String, response: SecurityPreferencesResponse): Observable<PerformLoginReturn> {
        val errors = response.errors

        return if(response.isSuccess) {
            val username = storedPreferences.phone
            val loginAction = LoginAction(this, username, password)
            loginAction.login()
        }
        else if (errors != null && errors.isNotEmpty()) {
            val errorMessage = errors[0].errorMessage
            Observable.error(Throwable(errorMessage))
        }
        else {
            val errorMessage = getString(R.string.generic_sorry_error)
            Observable.error(Throwable(errorMessage))
        }
    }

    fun handleLoginResult(plr: PerformLoginReturn) {
        showProgress(false)
        if (plr.isSuccess) {

            // commit writes the flag synchronously, before this screen is finished.
            storedPreferences.editor.putBoolean("ivrUserAccountIncomplete", false).commit()

            trackSubmitOutcome(true, null)

            Toast.makeText(this, getString(R.string.missing_details_success), Toast.LENGTH_SHORT).show()

            val completionSuccessIntent = Intent(this, AccountCompletionSuccessActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps this form from remaining behind
            // the success screen.
            completionSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            startActivity(completionSuccessIntent)
            finish()
        } else if (!TextUtils.isEmpty(plr.errorMessage)) {
            trackSubmitOutcome(false, plr.errorMessage)
            showInfoDialog(plr.errorMessage, false)
        } else {
            trackSubmitOutcome(false, "Unknown")
            FirebaseCrashlytics.getInstance().log("Unknown error during account completion.")
            // If the result has neither success nor a message, a null throwable is passed so that
            // a generic error is shown.
            UiUtils.showThrowableMessage(this, null, false)
        }
    }

    /**
     * Server exceptions go to UiUtils for display. Any other error shows its message, which may be
     * null, in an info dialog.
     */
    fun handleCompletionError(t: Throwable) {
        showProgress(false)
        trackSubmitOutcome(false, t.message)
        if(t is ZalteVelApiException) {
            UiUtils.showThrowableMessage(this, t, false)
        }
        else {
            showInfoDialog(t.message, false)
        }
    }

    /**
     * Unchecking shows the error, and checking hides it with INVISIBLE, which keeps its space in
     * the layout. onSaveClicked only ever makes it visible.
     */
    fun onTermsCheckClicked(view: View) {
        if(!termsCheckbox.isChecked) {
            termsError.visibility = View.VISIBLE
        }
        else {
            termsError.visibility = View.INVISIBLE
        }
    }

    /**
     * Success records only "Outcome". Failure records only "Failure reason", which may be null.
     */
    private fun trackSubmitOutcome(success: Boolean, failureReason: String?) {
        val properties = EventPropertiesBuilder()
        if (success) {
            properties.putString("Outcome", "Success")
        } else {
            properties.putString("Failure reason", failureReason)
        }

        CompositeEventTracker.getInstance(this).track("account_incomplete_submit", properties.params)
    }

    companion object {

        const val DEFAULT_FLAGS = 0

    }
}
