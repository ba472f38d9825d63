/*
 * Runs the multi-factor login step: the activity reads an MfaBundle from its intent, hands it to
 * MfaViewModel and chooses the navigation graph's start screen from the options. With several
 * options the user first picks a method. Otherwise code entry opens directly, and a code is
 * requested at once if no method is selected yet. The code-entry fragment uses this activity's
 * view model and calls finishWithResult after a successful validation. That call saves the
 * credentials and returns the login details to the caller.
 */
package co.uk.zaltevel.android.mfaLogIn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.navigation.fragment.NavHostFragment
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption
import databinding.ActivityMfaLoginBinding
import mfa.MfaBundle
import mfa.OtpValidationResult
import network.RequestStatus
import storage.SessionStorage
import viewmodels.MfaViewModel

class MfaLoginActivity : BaseActivity() {

    private lateinit var binding: ActivityMfaLoginBinding
    private val viewModel: MfaViewModel by viewModels()

    @Keep
    companion object {
        @JvmStatic
        fun createIntent(context: Context?, mfaBundle: MfaBundle): Intent {
            val intent = Intent(context, MfaLoginActivity::class.java)
            // With FLAG_ACTIVITY_CLEAR_TOP, if an instance already exists in the task, the
            // activities above it are cleared instead of stacking a second copy; the "MFA" key
            // must match the one onCreate reads.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("MFA", mfaBundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMfaLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The let block always returns Unit, so finish() runs only when the intent carries no
        // "MFA" extra.
        intent?.getParcelableExtra<MfaBundle>("MFA")?.let { mfaBundle ->
            // Initialize the ViewModel with the MFA bundle
            viewModel.setMfaBundle(mfaBundle)

            // Determine the start destination based on MFA options availability
            if (viewModel.hasMultipleOptions()) {
                setNavGraphStartDestination(R.id.selectMethodFragment)
            } else {
                setNavGraphStartDestination(R.id.enterCodeFragment)
                // The activity-scoped view model survives recreation, so this check stops a second
                // code being requested on rotation. singleOrNull gives null when options is null
                // or does not hold exactly one entry, and the SMS option is used then.
                if (viewModel.selectedMethod().value == null) {
                    viewModel.selectedMethod().value =
                        mfaBundle.options?.singleOrNull() ?: MfaOption("SMS")
                    // Request a code automatically. A failure shows an alert, as a resend does.
                    viewModel.requestCode().observe(this) { showCodeRequestError(it) }
                }
            }
        } ?: finish()
    }

    /**
     * Shows a failed code request in an alert, titled as a failed resend's is.
     */
    fun showCodeRequestError(status: RequestStatus) {
        // LOADING and SUCCESS show nothing; error code 103 gets the same limit-reached title as a
        // failed resend in the fragment.
        if (status == RequestStatus.ERROR) {
            val title = if (status.errorCode == 103) R.string.mfa_error_code_limit_reached else R.string.info
            UiUtils.showDialog(this, getString(title), status.errorMessage, false)
        }
    }

    /**
     * Needs setContentView to have run, since the host fragment is looked up in the inflated
     * layout. The start destination is set before the graph is assigned, because assigning the
     * graph opens that destination.
     */
    private fun setNavGraphStartDestination(startDestinationId: Int) {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.mfa_nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val graph = navController.navInflater.inflate(R.navigation.mfa_log_in)
        graph.setStartDestination(startDestinationId)
        navController.graph = graph
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            super.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * Credentials are saved and persisted before the result is built. A null argument sends only
     * LoginType. A SetPasswordRequired result also adds PinInput and SetPasswordNeeded=true. The
     * caller must match result code 2024.
     */
    fun finishWithResult(otpValidationResult: OtpValidationResult.SetPasswordRequired?) {
        val storage = SessionStorage(application)
        storage.saveCredentials(viewModel.loginData().credentials())
        storage.persist()

        val returnIntent = Intent().apply {
            putExtra("LoginType", viewModel.loginData().loginType())
            otpValidationResult?.let {
                putExtra("PinInput", viewModel.loginData().pinInput())
                putExtra("SetPasswordNeeded", true)
            }
        }
        setResult(2024, returnIntent)
        // Zero animation ids suppress the transition when the activity closes.
        overridePendingTransition(0, 0)
        finish()
    }
}
