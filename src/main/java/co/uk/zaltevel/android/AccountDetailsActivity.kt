/*
 * Shows and edits the signed-in user's profile (title, names, email, mobile number) and manages
 * the fingerprint login toggle, Smart Lock info and account deletion entry. onCreate wires click
 * listeners and observers on the PhoneNumberViewModel's LiveData, and onResume fires the loading
 * requests whose results arrive through those observers. Saving sends the name, title and email
 * first; only when that succeeds and the mobile field differs from the loaded details is a
 * separate mobile submission made. That submission leads to a VerifyMobileDialog, whose callbacks
 * update or restore the cached details. Every progress or message path goes through setLoading,
 * which also locks the update button while a request is in flight.
 */
package co.uk.zaltevel.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.AccountDetailsBinding
import co.uk.zaltevel.android.deleteAccount.DeleteAccountActivity
import co.uk.zaltevel.android.dialogs.ChooseGenericBottomDialog
import co.uk.zaltevel.android.dialogs.ConfirmPasswordBottomsheet
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.dialogs.VerifyMobileDialog
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.managers.SmartLockManager
import co.uk.zaltevel.android.pojos.BiometricResults
import co.uk.zaltevel.android.textwatchers.ErrorClearingWatcher
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.CrashLogAction
import co.uk.zaltevel.android.viewModels.ErrorLogAction
import co.uk.zaltevel.android.viewModels.PhoneNumberViewModel
import co.uk.zaltevel.android.viewModels.ThrowableReportAction
import app.account.request.PutUserRequest
import app.api.GetCountriesRequest
import app.api.TitlesTask
import app.api.UserUpdateTask
import api.model.response.BaseResponse
import api.model.response.ErrorDetail
import api.model.response.MessageResponse2
import api.model.response.SecurityPreferencesResponse
import api.model.response.UserDetails
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountDetailsActivity : BaseActivity() {

    /**
     * Shared with the observers below; its mobileNumberResponse value is the cached copy of the
     * loaded user details that save and verify steps compare against.
     */
    private val viewModel: PhoneNumberViewModel by viewModels()
    private val remoteConfig: RemoteConfig = RemoteConfig.getInstance()

    private lateinit var biometricUtils: FingerprintLoginManager
    private lateinit var binding: AccountDetailsBinding
    private lateinit var smartLockManager: SmartLockManager
    private lateinit var storedPreferences: AppPreferences
    /**
     * All LiveData observers are registered here before any request starts in onResume, so no
     * result posted by those requests is missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountDetailsBinding.inflate(layoutInflater)
        smartLockManager = SmartLockManager.getInstance(applicationContext)
        biometricUtils = FingerprintLoginManager(FingerprintStorageManager(this), FingerprintCipherProvider(), FingerprintEncoder())
        storedPreferences = AppPreferences(this)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        CompositeEventTracker.getInstance(this).track("account_my_profile", null)

        // The spinner stays up until populateFields, a message or an error result calls
        // setLoading(false).
        showProgress(getString(R.string.progress_loading))
        // Filled in place by TitlesListObserver; the same list instance is later handed to each
        // title chooser, so it shows whatever titles have arrived by then.
        val titlesList = arrayListOf<String>()
        viewModel.messageStatus.observe(this) {
            handleErrorResult(it)
        }
        viewModel.verifyResponse.observe(this, TitlesListObserver(titlesList))

        binding.detailsTitle.setOnClickListener {
            showTitleChooser(titlesList, it)
        }
        binding.googleSmartLockInfo.setOnClickListener(SmartLockInfoClickListener(this))
        binding.updateButton.setOnClickListener {
            onSaveDetailsClicked(it)
        }
        binding.changePasswordText.setOnClickListener(ChangePasswordClickListener(this))
        // Each delivery of loaded user details overwrites all five fields, including any unsaved
        // edits.
        viewModel.mobileNumberResponse.observe(this, {
                populateFields(it)
        })

        viewModel.bindingResponse.observe(this) {
            updatePasswordStatus(it)
        }
        viewModel.biometricResults.observe(this) {
            onBiometricResult(it)
        }

        viewModel.statusResponse.observe(this) {
            onMobileUpdateResponse(it)
        }
        viewModel.updateResponse.observe(this, ::onUpdateDetailsResponse)

        viewModel.secondaryResponse.observe(this, AccountUpdateObserver(this))

        // Listens for the "pass_changed" fragment result and re-syncs the fingerprint toggle with
        // stored credentials when the password was changed.
        supportFragmentManager.setFragmentResultListener("pass_changed", this) { key, result ->
            onPasswordChangedResult(key, result)
        }

        binding.firstName.addTextChangedListener(ErrorClearingWatcher(binding.detailsFirstnameLayout))
        binding.lastName.addTextChangedListener(ErrorClearingWatcher(binding.detailsLastnameLayout))
        binding.emailAddress.addTextChangedListener(ErrorClearingWatcher(binding.detailsEmailLayout))
        binding.mobileNumber.addTextChangedListener(ErrorClearingWatcher(binding.detailsMobileLayout))

        binding.googleSmartLockInfo.visibility = if (smartLockManager.isSmartLockEnabled) View.VISIBLE else View.GONE

        // The toggle is only wired when biometrics are available; otherwise it is hidden and no
        // listener is set.
        if (biometricUtils.isBiometricAvailable(this)) {
            binding.fingerprintToggle.visibility = View.VISIBLE
            setupFingerprintToggle()
        } else {
            binding.fingerprintToggle.visibility = View.GONE
        }

        // The delete button appears only when the remote config flag allows it.
        if (remoteConfig.getBoolean("allow_delete_account")) {
            binding.deleteAccountButton.visibility = View.VISIBLE
            binding.deleteAccountButton.setOnClickListener {
                onDeleteAccountClicked(it)
            }
        } else {
            binding.deleteAccountButton.visibility = View.GONE
        }

    }

    private fun onDeleteAccountClicked(view: View) {
        // When the mobile field matches the remote config value under this key, an info dialog is
        // shown instead of opening the deletion screen.
        if (binding.mobileNumber.text.toString() == remoteConfig.getString("third_party_test_cli")) {
            showInfoDialog(getString(R.string.stop_deleting_the_account_please), false)
        } else {
            startActivity(Intent(this, DeleteAccountActivity::class.java))
        }
    }

    private fun onSaveDetailsClicked(view: View) {
        UiUtils.hideKeyboard(this)

        // The placeholder title shown for "no title" is turned back into an empty string so it is
        // never sent as a real title.
        val title = binding.detailsTitle.text.toString().let {
            if (it == getString(R.string.profile_no_title)) {
                ""
            } else {
                binding.detailsTitle.text.toString()
            }
        }
        val firstName = binding.firstName.text.toString()
        val lastName = binding.lastName.text.toString()
        val email = binding.emailAddress.text.toString()

        binding.detailsFirstnameLayout.isErrorEnabled = false
        binding.detailsLastnameLayout.isErrorEnabled = false
        binding.detailsEmailLayout.isErrorEnabled = false
        binding.detailsMobileLayout.isErrorEnabled = false

        // A name is required only if the loaded details already had one; with no loaded first
        // name, an empty field passes this check and goes on to the validators.
        if (viewModel.mobileNumberResponse.value?.firstName.isNullOrEmpty().not() && firstName.isEmpty()) {
            binding.detailsFirstnameLayout.error = getString(R.string.error_field_required)
        } else if (viewModel.mobileNumberResponse.value?.surname.isNullOrEmpty().not() && lastName.isEmpty()) {
            binding.detailsLastnameLayout.error = getString(R.string.error_field_required)
        } else if (
            // every field is validated so that each one shows its own error
            TextInputLayoutValidationUtils.run { binding.detailsFirstnameLayout.validate(getString(R.string.invalid_characters), validator = FirstNameValidator) } and
                TextInputLayoutValidationUtils.run { binding.detailsLastnameLayout.validate(getString(R.string.invalid_characters), validator = LastNameValidator) } and
                TextInputLayoutValidationUtils.run { binding.detailsEmailLayout.validate(getString(R.string.invalid_email), validator = EmailValidator) } and
                TextInputLayoutValidationUtils.run { binding.detailsMobileLayout.validate(getString(R.string.invalid_phone), validator = MobileValidator) }
        ) {
            showProgress(getString(R.string.progress_updating))
            // The request carries title, names and email but not the mobile number, which is sent
            // separately after this call succeeds.
            val userInfo = PutUserRequest().apply {
                this.title = title
                this.email = email
                this.firstName = firstName
                this.surname = lastName
            }
            // The result goes to setStatusResponse and so reaches onMobileUpdateResponse through
            // the statusResponse observer.
            UserUpdateTask(viewModel.getApplication<Application>(), userInfo).observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel::setStatusResponse, { error ->
                    CrashLogAction.INSTANCE.call(error)
                    // showMessage also clears the progress shown above.
                    showMessage(R.string.generic_sorry_error)
                })
        }
    }

    /**
     * Handles the response to a mobile number submission; the number is read from the field now,
     * so later edits while the dialog is open do not change what the dialog callbacks use.
     */
    private fun onUpdateDetailsResponse(response: MessageResponse2) {
        setLoading(false)
        val mobileNumber = binding.mobileNumber.text.toString()
        if (response.isSuccess) {
            Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
            // The dialog's three signals decide what happens next: verified stores the number,
            // resend submits it again, cancel puts the loaded number back in the field.
            VerifyMobileDialog(this).apply {
                verifiedSignal.subscribe {
                    onMobileNumberVerified(mobileNumber, this, it)
                }
                resendSignal.subscribe {
                    confirmMobileNumber(this, mobileNumber, it)
                }
                cancelSignal.subscribe {
                    restoreMobileNumber(this, it)
                }
                show()
            }
        } else if (response.errors.isNullOrEmpty().not()) {
            val errors = response.errors!!
            // Only this error code is routed to the secondary mobile submission; any other first
            // error is shown as is, and later errors in the list are ignored.
            if (errors[0].errorCode == 1022) {
                viewModel.submitSecondaryMobileNumber(mobileNumber)
            } else {
                showMessage(message = errors[0].errorMessage)
            }
        } else {
            showMessage(R.string.generic_sorry_error)
        }
    }

    @Suppress("unused_parameter")
    private fun confirmMobileNumber(dialog: VerifyMobileDialog, mobile: String, void: Void?) {
        dialog.dismiss()
        viewModel.submitMobileNumber(mobile)
    }

    /**
     * Second step of saving: after the profile update succeeds, the mobile is submitted only if it
     * differs from the cached one, e.g. loaded "07000" and field "07001" shows the updating
     * progress and submits, while equal values show the updated message at once.
     */
    private fun onMobileUpdateResponse(response: BaseResponse) {
        if (response.isSuccess) {
            val mobile = binding.mobileNumber.text.toString()
            if (mobile != viewModel.mobileNumberResponse.value?.mobile) {
                showProgress(getString(R.string.mobile_number_updating))
                viewModel.submitMobileNumber(mobile)
            } else {
                showMessage(R.string.information_updated)
            }
        } else if (response.errors.isNullOrEmpty().not()) {
            showMessage(message = response.errors!![0].errorMessage)
        } else {
            showMessage(R.string.generic_sorry_error)
        }
    }

    /**
     * Reflects security preferences: the password link text and colour show whether a password is
     * set, and the email and mobile layouts get a required error when the flags for them are
     * false.
     */
    private fun updatePasswordStatus(it: SecurityPreferencesResponse) {
        if (!it.password) {
            binding.changePasswordText.apply {
                text = getString(R.string.set_a_password)
                setTextColor(ResourcesCompat.getColor(resources, R.color.warning, null))
            }
        } else {
            binding.changePasswordText.apply {
                text = getString(R.string.security_title_change_password)
                setTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            }
        }
        if (!it.email) {
            binding.detailsEmailLayout.error = getString(R.string.error_field_required)
        } else {
            binding.detailsEmailLayout.error = null
        }
        if (!it.cli) {
            binding.detailsMobileLayout.error = getString(R.string.error_field_required)
        } else {
            binding.detailsMobileLayout.error = null
        }
    }

    private fun populateFields(userDetails: UserDetails) {
        // An empty or null title shows the placeholder string, which onSaveDetailsClicked later
        // maps back to an empty title.
        binding.detailsTitle.setText(if (userDetails.title.isNullOrEmpty()) getString(R.string.profile_no_title) else userDetails.title)
        binding.firstName.setText(userDetails.firstName ?: "")
        binding.lastName.setText(userDetails.surname ?: "")
        binding.emailAddress.setText(userDetails.email ?: "")
        binding.mobileNumber.setText(userDetails.mobile ?: "")
        // Ends the initial loading started in onCreate.
        setLoading(false)
    }

    @Suppress("unused_parameter")
    private fun restoreMobileNumber(dialog: VerifyMobileDialog, nothing: Void?) {
        // Puts the last loaded mobile back; with no loaded details the field is set from a null
        // value.
        viewModel.mobileNumberResponse.value.also { binding.mobileNumber.setText(it?.mobile) }
        dialog.dismiss()
    }

    @Suppress("unused_parameter")
    private fun onMobileNumberVerified(mobileNumber: String, dialog: VerifyMobileDialog, void: Void?) {
        // Updating the cache means a later save sees the field as unchanged and skips resubmitting
        // the same number.
        if (viewModel.mobileNumberResponse.value == null) {
            viewModel.mobileNumberResponse.value = UserDetails().apply { mobile = mobileNumber }
        } else {
            viewModel.mobileNumberResponse.value?.mobile = mobileNumber
        }
        // A saved Smart Lock credential is deleted after the mobile number changes.
        if (smartLockManager.isSmartLockEnabled) {
            smartLockManager.deleteSavedCredential()
        }
        dialog.dismiss()
        showMessage(R.string.change_mobile_number_success)
    }

    private fun onTitleSelected(dialog: ChooseGenericBottomDialog, selectedTitle: String?) {
        // A null or empty choice shows the placeholder, read through the dialog's getString.
        binding.detailsTitle.setText(if (selectedTitle.isNullOrEmpty()) dialog.getString(R.string.profile_no_title) else selectedTitle)
    }

    private fun onPasswordChangedResult(requestKey: String, result: Bundle) {
        if (result.getBoolean("pass_changed")) {
            binding.fingerprintToggle.isChecked = biometricUtils.hasStoredCredentials()
        }
    }

    /**
     * The toggle's click listener is cleared first; a user cancel matches no branch and so shows
     * no message.
     */
    private fun onBiometricResult(results: BiometricResults) {
        binding.fingerprintToggle.setOnClickListener(null)
        when {
            results.isSuccess() -> {
                showMessage(R.string.fingerprint_added)
                // After a successful enrolment the values held by a new FingerprintStorageManager
                // are cleared.
                FingerprintStorageManager(this).clearStoredValues()
            }
            results.failReason == null || results.failReason != BiometricResults.BIOMETRIC_FAIL_REASON.USER_CANCEL -> {
                if (results.errorMessage.isNullOrEmpty().not()) {
                    showMessage(message = results.errorMessage)
                } else {
                    showMessage(message = UiUtils.getGenericErrorMessage(this))
                }
            }
        }

        // Re-syncs the checked state with stored credentials and re-attaches the change listener.
        setupFingerprintToggle()
    }

    /**
     * A null pair falls back to the generic error; a pair whose Boolean is null is passed with
     * true instead.
     */
    private fun handleErrorResult(errorMessagePair: Pair<String, Boolean>?) {
        setLoading(false)

        when {
            // The Java Pair's Boolean can be null at runtime, so it is checked before being passed
            // on.
            errorMessagePair != null && errorMessagePair.second != null -> {
                showInfoDialog(errorMessagePair.first, errorMessagePair.second)
            }
            errorMessagePair != null -> {
                showInfoDialog(errorMessagePair.first, true)
            }
            else -> {
                showInfoDialog(getString(R.string.generic_sorry_error), true)
            }
        }
    }

    private fun showTitleChooser(titlesList: ArrayList<String>, v: View) {
        val chooseTitle = ChooseGenericBottomDialog().apply {
            setItems(titlesList)
            setSelectedItem(binding.detailsTitle.text.toString())
        }
        // The dialog is passed along so onTitleSelected can resolve the placeholder string through
        // it.
        chooseTitle.itemSelectedListener.subscribe {
            onTitleSelected(chooseTitle, it)
        }
        chooseTitle.showNow(supportFragmentManager, ChooseGenericBottomDialog::class.java.simpleName)
    }

    /**
     * Unchecking the toggle here also fires onFingerprintToggled with false, which clears stored
     * credentials.
     */
    private fun onPasswordError(error: ErrorDetail) {
        binding.fingerprintToggle.isChecked = false
        // The popup is skipped while the activity is finishing.
        if (!isFinishing) {
            PopupDialog.PopupDialogBuilder(this).apply {
                setTitle(R.string.confirm_pwd_incorrect_password)
                message = error.errorMessage
                setPositiveButton(R.string.close, AccountDetailsInfoClickListener(this@AccountDetailsActivity))
            }.show()
        }
    }

    @Suppress("unused_parameter")
    private fun resetFingerprintToggle(void: Void?) {
        binding.fingerprintToggle.isChecked = false
    }

    /**
     * Checking asks for the password in a bottom sheet and enrolls on success; unchecking clears
     * the stored credentials straight away.
     */
    private fun onFingerprintToggled(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val bottomsheet = ConfirmPasswordBottomsheet()
            // The dismiss subject may be null, in which case closing the sheet does not reset the
            // toggle.
            bottomsheet.dismissSubject?.subscribe {
                resetFingerprintToggle(it)
            }
            bottomsheet.passwordSubject.subscribe(::enableFingerprint)
            bottomsheet.lockedSubject.subscribe(::onPasswordError)
            bottomsheet.showNow(supportFragmentManager, ConfirmPasswordBottomsheet::class.java.simpleName)
        } else {
            biometricUtils.clearStoredCredentials()
        }
    }

    private fun enableFingerprint(password: String) {
        // Enrolment runs only on API 23 and above; below that, a confirmed password is dropped and
        // the toggle stays checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the phone held in preferences with the confirmed password; the outcome comes
            // back through viewModel.biometricResults to onBiometricResult.
            biometricUtils.enrollCredentials(this, storedPreferences.phone, password, viewModel.biometricResults)
        }
    }

    private fun setupFingerprintToggle() {
        // The checked state is set before the listener is attached, so the first call from
        // onCreate does not open the password sheet.
        binding.fingerprintToggle.isChecked = biometricUtils.hasStoredCredentials()
        binding.fingerprintToggle.setOnCheckedChangeListener(::onFingerprintToggled)
    }

    /**
     * Clears loading and shows a snackbar; the message string wins over the resource, and with
     * neither given an empty snackbar is shown.
     */
    fun showMessage(
        @StringRes messageRes: Int? = null,
        message: String? = null,
    ) {
        setLoading(false)
        // For example, showMessage(R.string.information_updated) shows that resource's text, while
        // showMessage(message = "x") shows "x".
        val msg = message ?: messageRes?.let { getString(it) } ?: ""
        UiUtils.showSnackbar(binding.scrollView, msg, 0, null)
    }

    private fun showProgress(message: String) {
        binding.progressBar.progressStatusMessage.text = message
        setLoading(true)
    }

    private fun setLoading(loading: Boolean) {
        // The update button is disabled while loading so a save cannot be started twice.
        binding.updateButton.isEnabled = !loading
        binding.progressBar.progressLayout.visibility = if (loading) View.VISIBLE else View.GONE
        binding.progressBarContainer.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every resume, so titles, biometrics and security preferences are fetched again each
     * time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        if (ConnectionUtils.isConnected(this)) {
            // Titles arrive through setVerifyResponse and so reach TitlesListObserver.
            TitlesTask(viewModel.getApplication<Application>()).observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel::setVerifyResponse, ThrowableReportAction.INSTANCE)
            viewModel.loadBiometrics()
            // This result is passed to setBindingResponse, whose observer is updatePasswordStatus.
            GetCountriesRequest(viewModel.getApplication<Application>()).observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel::setBindingResponse, ErrorLogAction.INSTANCE)
        } else {
            // When offline nothing is requested, so the loading spinner from onCreate is not
            // cleared by this path.
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    @Keep
    companion object {

        /**
         * Key of the Boolean extra set by createIntent.
         */
        private val EXTRA_FINISH_AFTER_SAVING = "FinishAfterSaving"

        /**
         * The extra is added only when finishAfterSaving is true, so an intent built with false
         * carries no extra at all.
         */
        fun createIntent(context: Context, finishAfterSaving: Boolean): Intent {
            return Intent(context, AccountDetailsActivity::class.java).apply {
                if (finishAfterSaving) {
                    putExtra(EXTRA_FINISH_AFTER_SAVING, true)
                }
            }
        }
    }
}
