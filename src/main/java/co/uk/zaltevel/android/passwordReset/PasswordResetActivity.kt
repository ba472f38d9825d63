/*
 * Hosts a multi-step flow whose current step comes from PasswordResetViewModel.state. renderState
 * maps each step number to a fragment swapped into the container, or to finishing with a result,
 * and records it in currentStep. currentStep also decides whether leaving needs confirmation. On
 * steps 7 and 8, back and Up show an abandon dialog. Elsewhere, back first tries
 * viewModel.goBack() and Up closes the screen. The contact from the launch intent is handed to the
 * ViewModel once, and scrolling the content raises the app bar's elevation.
 */
package co.uk.zaltevel.android.passwordReset

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.inappmessaging.InAppMessagingManager
import co.uk.zaltevel.android.passwordReset.fragments.DeleteAccountFragment
import co.uk.zaltevel.android.passwordReset.fragments.DeletedAccountSuccessFragment
import co.uk.zaltevel.android.passwordReset.fragments.InsufficientAuthenticationFragment
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetInputAccountFragment
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetInputVerificationCodeFragment
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetInputVrmFragment
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetMoreInfoFragment
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetSuccessFragment
import co.uk.zaltevel.android.passwordReset.fragments.SetPasswordFragment
import com.google.android.material.appbar.AppBarLayout

class PasswordResetActivity : BaseActivity() {

    /**
     * 0 means no fragment shown yet; the value is not saved, so a recreated activity renders the
     * ViewModel's current step again.
     */
    private var currentStep = 0
    private lateinit var containerView: ViewGroup
    private lateinit var appBarLayout: AppBarLayout

    private val viewModel: PasswordResetViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        // Picks the contact in this order: a non-empty email extra, else a non-empty mobile extra,
        // else the mobileNumber from viewModel.restoreParcelable(). Example: an empty email extra
        // with a non-empty mobile extra gives the mobile value.
        var mobileNumber: String?
        val intent = intent
        if (intent != null) {
            val mobileNumberExtra = intent.getStringExtra(PARAM_MOBILE_NUMBER)
            val emailAddressExtra = intent.getStringExtra(INTENT_PARAM_EMAIL_ADDRESS)
            if (!emailAddressExtra.isNullOrEmpty()) {
                mobileNumber = emailAddressExtra
            }
            else mobileNumber = if (mobileNumberExtra.isNullOrEmpty()) null else mobileNumberExtra
        }
        else {
            mobileNumber = null
        }
        if (mobileNumber == null) {
            mobileNumber = viewModel.restoreParcelable()?.mobileNumber
        }

        // The ViewModel outlives configuration changes, so setting the contact only on first
        // creation keeps a recreated activity from overwriting it.
        if (savedInstanceState == null) {
            viewModel.setContact(mobileNumber)
        }

        setSupportActionBar(findViewById(R.id.light_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        InAppMessagingManager.getInstance(this).inAppMessaging.setMessagesSuppressed(true)

        appBarLayout = findViewById(R.id.app_bar_layout)
        containerView = findViewById(R.id.container)
        containerView.viewTreeObserver.addOnScrollChangedListener {
            onScrollChanged()
        }

        viewModel.state.observe(this) {
            renderState(it)
        }
    }

    /**
     * Up never calls viewModel.goBack(); outside steps 7 and 8 it closes the screen directly.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val abandonDialog = createCancelDialog()
                if (abandonDialog != null) {
                    abandonDialog.show()
                }
                else {
                    finish()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        val abandonDialog = createCancelDialog()
        if (abandonDialog != null) {
            abandonDialog.show()
        }
        else if (!viewModel.goBack()){
            finish()
        }
    }

    // Leaving is only confirmed while a new password is being set
    private fun createCancelDialog() : PopupDialog? {
        return when (currentStep) {
            7, 8 -> {
                with(PopupDialog.PopupDialogBuilder(this)) {
                    setTitle(R.string.pr_title_abandon_process)
                    setMessage(R.string.pr_abandon_password_reset)
                    setPositiveButton(R.string.pr_button_abandon) { _, _ -> onAbandonConfirmed() }
                    setNegativeButton(R.string.dismiss, null)
                    create()
                }
            }
            else -> null
        }
    }

    private fun renderState(state: PasswordResetViewModel.ViewState?) {
        // The duplicate check stops a re-emitted state from replacing the fragment already shown
        // for that step.
        if (state == null || state.step == currentStep) return

        val fragment: Fragment? = when (state.step) {
            1 -> PasswordResetInputAccountFragment()
            2 -> PasswordResetMoreInfoFragment()
            3 -> PasswordResetInputVrmFragment()

            // These steps share one fragment class, but moving between them still swaps in a new
            // instance because the step number differs.
            4, 5, 6, 19 -> PasswordResetInputVerificationCodeFragment()

            7, 8 -> SetPasswordFragment()

            9 -> PasswordResetSuccessFragment()

            // Hand the account identifier back to the caller
            10 -> {
                // The contact goes back under the same MobileNumber key used for the launch extra,
                // with result code RESULT_FIRST_USER.
                setResult(Activity.RESULT_FIRST_USER,
                        Intent().putExtra(PARAM_MOBILE_NUMBER, viewModel.contact.value))
                finish()
                null
            }

            15 -> InsufficientAuthenticationFragment()
            16 -> DeleteAccountFragment()
            17 -> DeletedAccountSuccessFragment()

            18 -> {
                // Ends with result code 2 and no data, a different code from the one returned at
                // step 10.
                setResult(2)
                finish()
                null
            }
            else -> null
        }

        // For steps 10, 18 and any unmapped step no transaction runs and currentStep keeps its old
        // value.
        if (fragment != null) {
            val transition = supportFragmentManager.beginTransaction()
            // The first fragment appears without animation; later ones slide in from the left when
            // isTransitioningBackwards is set and from the right otherwise.
            if (currentStep != 0) {
                if (state.isTransitioningBackwards)
                    transition.setCustomAnimations(R.anim.slide_in_from_the_left, R.anim.slide_out_to_the_right)
                else
                    transition.setCustomAnimations(R.anim.slide_in_from_the_right, R.anim.slide_out_to_the_left)
            }
            transition.replace(R.id.container, fragment, TAG)
            transition.commit()
            currentStep = state.step
        }
    }

    private fun onScrollChanged() {
        if (containerView.childCount > 0) {
            val scrollY = containerView.getChildAt(0).scrollY
            // The elevation follows the first child's scrollY capped at 4, converted from dp to
            // pixels. Example: scrollY 2 gives 2dp, scrollY 30 gives 4dp.
            appBarLayout.elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (scrollY > 4) { 4F } else { scrollY.toFloat() }, resources.displayMetrics)
        }
    }

    /**
     * clearFields runs before finish, and no result is set on this path.
     */
    private fun onAbandonConfirmed() {
        viewModel.clearFields()
        finish()
    }

    @Keep
    companion object {
        private val TAG = PasswordResetActivity::class.java.simpleName

        private const val PARAM_MOBILE_NUMBER = "MobileNumber"
        private const val INTENT_PARAM_EMAIL_ADDRESS = "EmailAddress"

        /**
         * Both extras are always written, even when null, and onCreate prefers the email address
         * when it is non-empty. CLEAR_TOP closes any activities above an existing instance in the
         * task.
         */
        fun createIntent(context: Context?, mobileNumber: String?, emailAddress: String?): Intent {
            return Intent(context, PasswordResetActivity::class.java).also {
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.putExtra(PARAM_MOBILE_NUMBER, mobileNumber)
                it.putExtra(INTENT_PARAM_EMAIL_ADDRESS, emailAddress)
            }
        }
    }
}
