package co.uk.zaltevel.android

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import app.account.request.PutUserRequest
import api.model.response.AvailabilityResponse
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.RegisterBinding
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.LinkHelper
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.UriToIntentMapper
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.ContactUpdateViewModel

/**
 * Registration form: mobile number, e-mail, password, marketing choices and the terms. The mobile
 * number and the e-mail must be free (POST /identifier/availability through
 * ContactUpdateViewModel); an identifier already in use offers to log in (result 142) or to reset
 * its password (result 143). Then VerifyMobileActivity confirms the number and creates the
 * account; its result 1 is passed back to the welcome screen, which opens home.
 */
class RegisterActivity : BaseActivity() {

    lateinit var eventTracker: CompositeEventTracker

    private lateinit var binding: RegisterBinding
    private val viewModel: ContactUpdateViewModel by viewModels()
    private val validator = InputValidator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        eventTracker = CompositeEventTracker.getInstance(this)

        val linkHelper = LinkHelper()
        val termsText = getString(R.string.register_tos_link_text)
        val privacyText = getString(R.string.register_privacy_link_text)
        val text = linkHelper.createLinkedText(
            getString(R.string.register_tos_privacy, termsText, privacyText),
            termsText,
            TermsOfServiceLinkClickListener(this)
        )
        linkHelper.applySpans(text, privacyText, arrayOf(PrivacyPolicyLinkClickListener(this)))
        binding.tosPrivacyCheckboxText.movementMethod = LinkMovementMethod.getInstance()
        binding.tosPrivacyCheckboxText.text = text
        binding.tosPrivacyCheckbox.setOnCheckedChangeListener { _, checked ->
            if (checked) binding.tosPrivacyCheckboxError.visibility = View.INVISIBLE
        }

        binding.registerButton.setOnClickListener { onRegisterClicked() }

        viewModel.phoneResult.observe(this) { onPhoneChecked(it) }
        viewModel.emailResult.observe(this) { onEmailChecked(it) }
        viewModel.error.observe(this) {
            showProgress(false)
            UiUtils.showThrowableMessage(this, it, false)
        }
        eventTracker.track("registration_register_seen", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun text(view: android.widget.EditText) = view.text?.toString()?.trim().orEmpty()

    /**
     * Every field is checked before anything is sent, so all the errors show at once.
     */
    private fun onRegisterClicked() {
        val mobile = text(binding.mobileNumber)
        val email = text(binding.email)
        var valid = true

        binding.registerMobileNumberLayout.error = when {
            mobile.isEmpty() -> getString(R.string.error_field_required)
            !Patterns.PHONE.matcher(mobile).matches() -> getString(R.string.pr_invalid_cli)
            else -> null
        }
        valid = valid && binding.registerMobileNumberLayout.error == null
        binding.registerEmailLayout.error = when {
            email.isEmpty() -> getString(R.string.error_field_required)
            !validator.isValidEmail(email) -> getString(R.string.invalid_email)
            else -> null
        }
        valid = valid && binding.registerEmailLayout.error == null
        valid = binding.completeRegistrationPwd.validatePassword() && valid
        if (!binding.tosPrivacyCheckbox.isChecked) {
            binding.tosPrivacyCheckboxError.visibility = View.VISIBLE
            valid = false
        }
        if (!valid) {
            eventTracker.track("registration_register_fail", null)
            return
        }

        viewModel.contactDetails.value = PutUserRequest().apply {
            this.mobile = mobile
            this.email = email
            password = binding.completeRegistrationPwd.getPassword()
        }
        showProgress(true)
        viewModel.submitPhoneVerification()
    }

    private fun onPhoneChecked(response: AvailabilityResponse) {
        when {
            response.isSuccess != true -> showFailure(response)
            !response.available -> showAccountExists(viewModel.contactDetails.value?.mobile)
            else -> viewModel.submitEmailVerification()
        }
    }

    private fun onEmailChecked(response: AvailabilityResponse) {
        when {
            response.isSuccess != true -> showFailure(response)
            !response.available -> showAccountExists(viewModel.contactDetails.value?.email)
            else -> verifyMobile()
        }
    }

    private fun showFailure(response: AvailabilityResponse) {
        showProgress(false)
        UiUtils.showMessageOrToast(this, response.errors?.firstOrNull()?.errorMessage, false)
    }

    /**
     * An identifier already in use: reset that account's password (143) or log in with it (142).
     */
    private fun showAccountExists(accountIdentifier: String?) {
        showProgress(false)
        PopupDialog.PopupDialogBuilder(this).apply {
            setTitle(R.string.register_account_exists_title)
            message = getString(R.string.register_account_exists_message, accountIdentifier)
            setPositiveButton(R.string.reset_password, ConfirmAccountResultListener(this@RegisterActivity, accountIdentifier))
            setNegativeButton(R.string.register_log_in, DeclineAccountResultListener(this@RegisterActivity, accountIdentifier))
            show()
        }
    }

    private fun verifyMobile() {
        showProgress(false)
        val details = viewModel.contactDetails.value ?: return
        val registration = Bundle().apply {
            putString("Mobile", details.mobile)
            putString("Email", details.email)
            putString("Password", details.password)
            putBoolean("Marketing", binding.personalUpdatesCheckbox.isChecked)
            putBoolean("ThirdParty", binding.thirdPartiesCheckbox.isChecked)
        }
        val intent = Intent(this, VerifyMobileActivity::class.java)
        intent.putExtra("RegistrationDetails", registration)
        UriToIntentMapper().copyNavigationExtras(getIntent(), intent)
        startActivityForResult(intent, VERIFY_MOBILE)
    }

    override fun showProgress(isVisible: Boolean) {
        binding.progressStatus.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A verified mobile means the account exists and its session is stored: the welcome
        // screen gets result 1 and opens home.
        if (requestCode == VERIFY_MOBILE && resultCode == 1) {
            setResult(1)
            finish()
        }
    }

    companion object {
        private const val VERIFY_MOBILE = 30
    }
}
