/*
 * Shows a bottom sheet where the user changes their password, or sets one when the account uses a
 * PIN, and sends the change to the server. onViewCreated uses the security preferences in the
 * activity-scoped PhoneNumberViewModel to pick which current-credential field to show, then
 * observes the view model's error LiveData. onSubmitClicked validates the fields and runs
 * UserUpdateTask, and the view model reports the outcome on a per-request LiveData that
 * onPasswordUpdateResult observes. On success the sheet clears stored fingerprint and
 * SmartLockManager credentials, marks the preferences as having a password, posts a "pass_changed"
 * fragment result and dismisses itself.
 */
package co.uk.zaltevel.android.dialogs

import android.app.Application
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.ChangePasswordBottomSheetBinding
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager
import co.uk.zaltevel.android.managers.SmartLockManager
import co.uk.zaltevel.android.textwatchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.PhoneNumberViewModel

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.account.request.PutUserRequest
import api.model.response.ErrorDetail
import api.model.response.SecurityPreferencesResponse
import app.api.UserUpdateTask
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ChangePasswordBottomSheet : BottomSheetDialogFragment() {
    /**
     * Scoped to the host activity, so the security preferences and error LiveData are shared with
     * the screen that opened the sheet and outlive this dialog.
     */
    private val viewModel: PhoneNumberViewModel by activityViewModels()
    private lateinit var binding: ChangePasswordBottomSheetBinding
    /**
     * Stays null unless a submit ran the PIN branch, and nothing here resets it; once set, it
     * switches the success toast to the "set" message and sends a CurrentPassword error to the PIN
     * field.
     */
    private var newPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated here, before any view exists, so onCreateView only returns this root; binding
        // must be set before onCreateView runs.
        binding = ChangePasswordBottomSheetBinding.inflate(layoutInflater)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener(CancelChangePasswordClickListener(this))
        binding.saveButton.setOnClickListener(View.OnClickListener { clickedView -> onSubmitClicked(clickedView) })
        // One transformation instance is shared by all four fields so each one masks its text.
        val passwordTransformationMethod: PasswordTransformationMethod = PasswordTransformationMethod()
        binding.setPasswordEditText.setTransformationMethod(passwordTransformationMethod)
        binding.retypePasswordEditText.setTransformationMethod(passwordTransformationMethod)
        binding.currentPasswordEditText.setTransformationMethod(passwordTransformationMethod)
        binding.currentPinEditText.setTransformationMethod(passwordTransformationMethod)
        val secResponse: SecurityPreferencesResponse? = viewModel.bindingResponse.getValue()
        // With no preferences loaded the sheet assumes a password exists; only an explicit
        // password=false shows the PIN field and the "set password" hints.
        val usePassword: Boolean = secResponse == null || secResponse.password
        binding.currentPinEditText.setVisibility(if (!usePassword) View.VISIBLE else View.GONE)
        binding.currentPinLayout.setVisibility(if (!usePassword) View.VISIBLE else View.GONE)
        binding.currentPasswordEditText.setVisibility(if (usePassword) View.VISIBLE else View.GONE)
        binding.currentPasswordLayout.setVisibility(if (usePassword) View.VISIBLE else View.GONE)
        binding.setPasswordLayout.setHint(getString(if (usePassword) R.string.security_new_password else R.string.security_set_password))
        binding.retypePasswordLayout.setHint(getString(if (usePassword) R.string.security_repeat_net_password else R.string.security_confirm_password))
        binding.currentPinEditText.addTextChangedListener(ErrorClearingWatcher(binding.currentPinLayout))
        binding.currentPasswordEditText.addTextChangedListener(ErrorClearingWatcher(binding.currentPasswordLayout))
        binding.setPasswordEditText.addTextChangedListener(ErrorClearingWatcher(binding.setPasswordLayout))
        binding.retypePasswordEditText.addTextChangedListener(ErrorClearingWatcher(binding.retypePasswordLayout))
        // Reset the error values before observing them
        viewModel.error.setValue(null)
        viewModel.firstError.setValue(null)
        // observe hands over the current value at once, and both values were just nulled, so the
        // first callbacks get null and show no message.
        viewModel.firstError.observe(this) { response -> onChangePasswordResponse(response) }
        viewModel.error.observe(this) { response -> onRequestError(response) }
    }

    private fun onSubmitClicked(view: View?) {
        val response: SecurityPreferencesResponse? = viewModel.bindingResponse.getValue()
        // Here the flag is true only for loaded preferences with password=false, which is the case
        // where onViewCreated showed the PIN field, so this branch reads the PIN.
        val usePassword: Boolean = response != null && !response.password
        val currentPassword: String
        if (usePassword) {
            currentPassword = binding.currentPinEditText.getText().toString()
            // Also stores the PIN text in the field, which later marks this submit as PIN-based.
            newPassword = binding.currentPinEditText.getText().toString()
        } else {
            currentPassword = binding.currentPasswordEditText.getText().toString()
        }
        // This local shadows the field: it holds the new password sent to the server, while the
        // field keeps only the PIN text.
        val newPassword: String = binding.setPasswordEditText.getText().toString()
        if (!TextInputLayoutValidationUtils.run { binding.currentPinLayout.validatePasswordOrPin(getContext(), usePassword) } && !TextInputLayoutValidationUtils.run { binding.currentPasswordLayout.validatePasswordOrPin(getContext(), usePassword) }) {
            return
        }
        // The request is built only when the new password passes the password-or-PIN check and the
        // retyped text matches it.
        if (TextInputLayoutValidationUtils.run { binding.setPasswordLayout.validatePasswordOrPin(getContext(), usePassword) } && TextInputLayoutValidationUtils.run { binding.retypePasswordLayout.validateRepeatPassword(newPassword, getContext()) }) {
            val request: PutUserRequest = PutUserRequest()
            request.currentPassword = currentPassword
            request.password = newPassword
            showProgress(true)
            // A fresh LiveData for each submit carries only this request's outcome.
            val serviceCallProcessed: MutableLiveData<Boolean> = MutableLiveData()
            // The update runs on the IO scheduler, and both callbacks arrive on the main thread,
            // where they pass serviceCallProcessed to the view model along with the response or
            // throwable.
            UserUpdateTask(viewModel.getApplication<Application>(), request).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> viewModel.applyVerifyResponse(serviceCallProcessed, response) }, { throwable -> viewModel.onVerifyError(serviceCallProcessed, throwable) })
            // The fragment is the lifecycle owner, so the result is delivered only while the sheet
            // is at least started.
            serviceCallProcessed.observe(this, Observer { response -> onPasswordUpdateResult(response) })
        }
    }

    private fun onPasswordUpdateResult(response: Boolean?) {
        showProgress(false)
        // Only an explicit true counts as success; null or false leaves the progress hidden and
        // the form shown.
        if (response != null && response) {
            // Example: a password-to-password change leaves the field null and shows the "updated"
            // toast, while a PIN-based submit shows the "password set" toast.
            val messageId: Int = if (newPassword == null) R.string.security_password_updated else R.string.security_password_set
            Toast.makeText(getActivity()?.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show()
            if (getActivity() != null && !requireActivity().isFinishing()) {
                // Runs only while an activity is attached and not finishing, because
                // requireActivity would throw once the fragment is detached.
                FingerprintLoginManager(FingerprintStorageManager(requireActivity().getApplicationContext()), FingerprintCipherProvider(), FingerprintEncoder()).clearStoredCredentials()
            }
            // If the fragment has no activity, a null context is passed here.
            val smartLockManager: SmartLockManager = SmartLockManager.getInstance(getActivity()?.getApplicationContext())
            if (smartLockManager.isSmartLockEnabled()) {
                smartLockManager.deleteSavedCredential()
            }
            val response: SecurityPreferencesResponse? = viewModel.bindingResponse.getValue()
            if (response != null) {
                // Changes the cached preferences in place to record that a password now exists;
                // setValue then re-publishes the same object so observers of bindingResponse see
                // the change.
                response.password = true
            }
            viewModel.bindingResponse.setValue(response)
            // Posted with "pass_changed" as both the request key and the bundle key, for a
            // listener on the parent fragment manager.
            getParentFragmentManager().setFragmentResult("pass_changed", bundleOf(Pair("pass_changed", true)))
            getDialog()?.dismiss()
        }
    }

    private fun onChangePasswordResponse(errorDetail: ErrorDetail?) {
        showProgress(false)
        if (errorDetail != null && getActivity() != null && !requireActivity().isFinishing()) {
            // A CurrentPassword error goes to whichever current-credential field the submit used,
            // with a fixed message for the PIN and the server text for a password, and is followed
            // by a general incorrect-login message; any other error shows only the server message.
            if ("CurrentPassword" == errorDetail.errorField) {
                if (newPassword != null) {
                    binding.currentPinLayout.setError(getString(R.string.security_incorrect_pin))
                } else {
                    binding.currentPasswordLayout.setError(errorDetail.errorMessage)
                }
                UiUtils.showInfoMessage(requireActivity(), getString(R.string.oops_incorrect_login), false)
            } else {
                UiUtils.showInfoMessage(requireActivity(), errorDetail.errorMessage, false)
            }
        }
    }

    private fun onRequestError(throwable: Throwable?) {
        // The null delivered when observation starts is ignored; a real throwable hides the
        // progress view and shows its message.
        if (throwable != null) {
            showProgress(false)
            UiUtils.showThrowableMessage(getActivity(), throwable, false)
        }
    }

    /**
     * Swaps the progress layout and the form so that exactly one of them is visible.
     */
    private fun showProgress(show: Boolean) {
        binding.progressBar.progressLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
        binding.pwdMainContent.setVisibility(if (show) View.GONE else View.VISIBLE)
    }

    @Keep
    companion object
}
