/*
 * Takes a six-character verification code and sends it through the activity's MfaViewModel. Each
 * edit clears earlier marks and sets the submit button's activated state. Submitting re-checks the
 * same rules before validateCode is called. Results arrive as LiveData observed on the view
 * lifecycle. Success, or a password-required result, hands over to
 * MfaLoginActivity.finishWithResult. Error codes lead to a field error, an alert, or a blocking
 * dialog that closes the activity. A resend requests a new code and keeps the resend button
 * disabled while loading. Submissions and resends are logged with trackEvent.
 */
package co.uk.zaltevel.android.mfaLogIn.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.mfaLogIn.MfaLoginActivity
import co.uk.zaltevel.android.utils.FormatValidator
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption
import databinding.FragmentMfaEnterCodeBinding
import mfa.OtpValidationResult
import network.RequestStatus
import validation.InputValidator
import viewmodels.MfaViewModel

class MfaEnterCodeFragment : Fragment() {

    companion object

    private var _binding: FragmentMfaEnterCodeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * The activity is the owner, so this is the same MfaViewModel that MfaLoginActivity filled
     * with the bundle and the selected method.
     */
    private val viewModel: MfaViewModel by viewModels({ requireActivity() },
        { requireActivity().defaultViewModelProviderFactory })

    private val formatValidator = FormatValidator()
    private val secondaryValidator = InputValidator()

    /**
     * Set while a resend is loading, so typing does not re-enable resend mid-request. It is reset
     * in onDestroyView because a new view starts with a fresh button.
     */
    private var isRequestingCode = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentMfaEnterCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isRequestingCode = false
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        binding.verificationCodeInputEditText.requestFocus()

        viewModel.trackScreen("mfa_otp_entry_seen")
    }

    private fun setupListeners() {

        viewModel.selectedMethod().observe(viewLifecycleOwner) { selectedMethod ->
            binding.resendCodeButton.visibility = View.VISIBLE
            binding.codeSentToText.let { label ->
                label.text = getString(R.string.mfa_code_sent_to, selectedMethod.destination)
                // A null destination becomes "" through orEmpty, and the label is then hidden.
                label.visibility = if (selectedMethod.destination.orEmpty().isNotEmpty())
                    View.VISIBLE else View.GONE
            }
        }

        // Add click listeners to the buttons
        binding.run {
            submitButton.setOnClickListener { submitCode() }

            resendCodeButton.setOnClickListener { requestNewCode() }

            // Add text change listener to code input
            verificationCodeInputEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Any edit re-enables resend unless a new code request is in flight, and
                    // clears an earlier error or success mark.
                    resendCodeButton.isEnabled = !isRequestingCode
                    verificationCodeInputLayout.error = null
                    verificationCodeInputLayout.setTickVisible(false)

                    val currentText = s.toString()
                    // For example, "12345" fails the length check and leaves submit deactivated.
                    // isActivated only changes the look, so clicks still reach submitCode, which
                    // validates again.
                    val isCodeComplete = currentText.length == 6
                    val isFormatValid = formatValidator.isValid(currentText)
                    val isSecondaryValid = secondaryValidator.isValid(currentText)

                    val activated = isCodeComplete && isFormatValid && isSecondaryValid
                    submitButton.isActivated = activated
                }
            })
        }
    }

    private fun submitCode() {
        val code = binding.verificationCodeInputEditText.text.toString()

        // Checks run in order: an empty field gets the "required" message, and any later failure
        // gets "invalid". For example, "12ab" fails on length before the validators run.
        when {
            code.isEmpty() -> showCodeError(getString(R.string.mfa_error_code_required))
            code.length < 6 -> showCodeError(getString(R.string.mfa_error_code_invalid))
            !formatValidator.isValid(code) -> showCodeError(getString(R.string.mfa_error_code_invalid))
            !secondaryValidator.isValid(code) -> showCodeError(getString(R.string.mfa_error_code_invalid))
            else -> {
                // The observer is bound to viewLifecycleOwner, so it is dropped when the view is
                // destroyed.
                viewModel.validateCode(code)
                    .observe(viewLifecycleOwner) { handleOtpValidationResult(it) }
            }
        }
    }

    private fun handleOtpValidationResult(otpValidationResult: OtpValidationResult) {
        when (otpValidationResult) {
            is OtpValidationResult.StatusUpdate -> {
                val status = otpValidationResult.status
                // Progress shows and input and submit are disabled only while LOADING; any other
                // status re-enables them.
                setLoadingState(status == RequestStatus.LOADING)
                when (status) {
                    RequestStatus.SUCCESS -> {
                        viewModel.trackEvent(
                            "mfa_otp_submitted",
                            "Method" to getSelectedMethodName(),
                            "Outcome" to "Success"
                        )
                        binding.verificationCodeInputLayout.setTickVisible(true)
                        (activity as MfaLoginActivity).finishWithResult(null)
                    }

                    RequestStatus.ERROR -> {
                        viewModel.trackEvent(
                            "mfa_otp_submitted",
                            "Method" to getSelectedMethodName(),
                            "Outcome" to "Failure",
                            "Failure reason" to status.errorMessage
                        )
                        handleErrorStatus(status)
                        // Submit stays deactivated after a failure until the next edit
                        // re-evaluates the code.
                        binding.submitButton.isActivated = false
                    }

                    else -> Unit
                }
            }

            is OtpValidationResult.SetPasswordRequired -> {
                // This result carries no status, so the loading state is cleared here. Passing the
                // result makes finishWithResult add the password-setup extras.
                setLoadingState(false)
                viewModel.trackEvent(
                    "mfa_otp_submitted",
                    "Method" to getSelectedMethodName(),
                    "Outcome" to "Success"
                )
                binding.verificationCodeInputLayout.setTickVisible(true)
                (activity as MfaLoginActivity).finishWithResult(otpValidationResult)
            }

            else -> Unit
        }
    }

    private fun requestNewCode() {
        viewModel.requestCode()
            .observe(viewLifecycleOwner) { handleNewCodeResult(it) }
    }

    private fun showCodeError(message: String) {
        binding.run {
            verificationCodeInputLayout.error = message
        }
    }

    private fun setLoadingState(isLoading: Boolean) {
        binding.run {
            verificationCodeInputLayout.setProgress(isLoading)
            verificationCodeInputLayout.isEnabled = !isLoading
            submitButton.isEnabled = !isLoading
        }
    }

    /**
     * 101 shows inline on the field. 104 and 102 open a blocking dialog whose Close button
     * finishes the activity. Any other code shows an alert titled with the info string.
     */
    private fun handleErrorStatus(errorStatus: RequestStatus) {
        when (errorStatus.errorCode) {
            101 -> {
                showCodeError(errorStatus.errorMessage)
            }

            104, 102 -> {
                showErrorDialog(
                    getString(R.string.mfa_error_log_in_blocked),
                    errorStatus.errorMessage
                )
            }

            else -> {
                showAlert(getString(R.string.info), errorStatus.errorMessage)
            }
        }
    }

    private fun handleNewCodeResult(status: RequestStatus) {
        // LOADING sets isRequestingCode and disables resend; SUCCESS or ERROR clears the flag and
        // enables resend again.
        isRequestingCode = status == RequestStatus.LOADING
        binding.resendCodeButton.isEnabled = status != RequestStatus.LOADING
        when (status) {
            RequestStatus.SUCCESS -> {
                viewModel.trackEvent(
                    "mfa_request_new_code",
                    "Method" to getSelectedMethodName(),
                    "Outcome" to "Success"
                )
                Toast.makeText(context, getString(R.string.mfa_code_sent), Toast.LENGTH_SHORT)
                    .show()
            }

            RequestStatus.ERROR -> {
                viewModel.trackEvent(
                    "mfa_request_new_code",
                    "Method" to getSelectedMethodName(),
                    "Outcome" to "Failure",
                    "Failure reason" to status.errorMessage
                )
                if (status.errorCode == 103) {
                    showAlert(
                        getString(R.string.mfa_error_code_limit_reached),
                        status.errorMessage
                    )
                } else {
                    showAlert(getString(R.string.info), status.errorMessage)
                }
            }

            else -> Unit
        }
    }

    private fun getSelectedMethodName(): String {
        // Falls back to "SMS" both when no method is selected and when the selected option's
        // method is null.
        return (viewModel.selectedMethod().value ?: MfaOption("SMS")).method ?: "SMS"
    }

    private fun showAlert(title: String, message: String) {
        // Skips the dialog when the fragment is detached or the activity is already finishing.
        activity?.takeIf { !it.isFinishing }
            ?.let {
                UiUtils.showDialog(it, title, message, false)
            }
    }

    private fun showErrorDialog(title: String, errorMessage: String) {
        // A null login type is logged as an empty string.
        viewModel.trackEvent(
            "login_failure_response",
            "Login type" to (viewModel.loginData().loginType()
                ?: ""),
            "Failure reason" to errorMessage
        )
        activity?.takeIf { !it.isFinishing }
            ?.let {
                PopupDialog.PopupDialogBuilder(it).apply {
                    this.title = title
                    message = errorMessage
                    cancelable = false
                    // Close ends the MFA flow without calling setResult.
                    setPositiveButton(R.string.close) { _, _ -> it.finish() }
                    show()
                }
            }
    }
}
