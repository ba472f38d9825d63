/*
 * Collects a contact email and an optional reason for a paid-twice refund and submits them through
 * the SubtitleFormatter view model, which is shared with the rest of the host activity. The
 * binding exists only from onCreateView to onDestroyView, and every helper reaches it through
 * getBinding. Observers tied to the view lifecycle redraw the session cards, the file list and the
 * email field whenever the view model's LiveData change. A successful submit result navigates to
 * the success screen. A non-null error shows a dialog and pops this screen off the back stack.
 */
package co.uk.zaltevel.android.refunds.paidTwice.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import responses.ApiResponse
import responses.EmailState
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import databinding.FragmentPaidTwiceSubmitBinding
import analytics.EventPropertiesBuilder
import dialogs.AppDialog
import viewmodel.SubtitleFormatter
import models.RefundFile
import watchers.ErrorClearingTextWatcher

class PaidTwiceSubmitFragment : Fragment() {

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so getBinding only works between
     * those two calls.
     */
    private var binding: FragmentPaidTwiceSubmitBinding? = null
    /**
     * activityViewModels scopes this instance to the host activity, so values written here are the
     * ones the success fragment later reads.
     */
    private val viewModel: SubtitleFormatter by activityViewModels()

    /**
     * The card is hidden for a null session and only filled for a non-null one.
     */
    private fun showAdditionalSession(session: Session?) {
        getBinding().additionalSessionCard.visibility = if (session != null) View.VISIBLE else View.GONE
        session?.let {
            getBinding().additionalSessionCard.setSession(it, true)
        }
    }

    private fun showCorrectSession(session: Session?) {
        getBinding().correctSessionCard.visibility = if (session != null) View.VISIBLE else View.GONE
        getBinding().correctSessionHeader.visibility =
            if (session != null) View.VISIBLE else View.GONE
        session?.let {
            getBinding().correctSessionCard.setSession(it, true)
        }
    }

    /**
     * The header and the list are hidden for null or empty input; for example, files named a.pdf
     * and b.jpg render as "a.pdf", "b.jpg" using joinToString's default ", " separator.
     */
    private fun showFiles(files: List<RefundFile>?) {
        val hasFiles = !files.isNullOrEmpty()
        getBinding().files.visibility = if (hasFiles) View.VISIBLE else View.GONE
        getBinding().filesHeader.visibility = if (hasFiles) View.VISIBLE else View.GONE
        if (hasFiles) files?.let { localFiles ->
            getBinding().files.text = localFiles.joinToString(transform = FileNameFormatter)
        }
    }

    /**
     * The spinner and the content are exact opposites, and showLoading(true) hides both buttons,
     * so submit cannot be tapped again while a request is pending.
     */
    private fun showLoading(show: Boolean) {
        getBinding().loadingIndicator.progressStatus.visibility = if (show) View.VISIBLE else View.GONE
        getBinding().mainContent.visibility = if (!show) View.VISIBLE else View.GONE
        getBinding().refundCancel.visibility = if (!show) View.VISIBLE else View.GONE
        getBinding().refundSubmit.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun sendOutcomeEvent() {
        val transaction = EventPropertiesBuilder()
            .put("Outcome", "Refund submitted to customer care")
            .build()
        Analytics.getInstance(context).logEvent("refund_centre_outcome", transaction)
    }

    /**
     * The !! throws NullPointerException if this is called after onDestroyView or before
     * onCreateView.
     */
    private fun getBinding(): FragmentPaidTwiceSubmitBinding = binding!!

    private fun getViewModel(): SubtitleFormatter = viewModel

    private fun bindClickListeners() {
        getBinding().refundSubmit.setOnClickListener { onSubmitClicked(it) }
        getBinding().refundCancel.setOnClickListener { showCancelDialog(it) }
    }

    private fun showCancelDialog(view: View) {
        // The positive button closes the whole activity, while the negative button has no listener
        // and only dismisses the dialog.
        AppDialog.Builder(context)
            .setTitle(R.string.refund_centre_cancel_refund_title)
            .setMessage(R.string.refund_centre_cancel_refund_message)
            .setPositiveButton(R.string.cancel, ::onCancelRefundConfirmed)
            .setNegativeButton(R.string.close, null)
            .show()
    }

    private fun onCancelRefundConfirmed(dialogInterface: DialogInterface, i: Int) {
        activity?.finish()
    }

    /**
     * The steps run in a fixed order: bail out if the activity is missing or finishing, then hide
     * the keyboard, check the network, validate the email, and only then show loading and submit.
     */
    private fun onSubmitClicked(view: View) {
        val currentActivity = activity ?: return
        if (currentActivity.isFinishing) return
        DialogUtils.hideKeyboard(currentActivity)
        if (!ConnectionUtils.isConnected(currentActivity)) {
            DialogUtils.showMessage(requireActivity(), getString(R.string.internet_unavailable_error), false)
            showLoading(false)
            return
        }
        val email = getBinding().emailInput.text.toString().trim()
        // When validation fails, the field shows either the invalid-email or the required-field
        // message, focus moves to it, and nothing is sent.
        if (!TextInputLayoutValidationUtils.validate(
                getBinding().emailAddress,
                getString(R.string.invalid_email),
                getString(R.string.error_field_required),
                EmailFieldValidator
            )
        ) {
            getBinding().emailAddress.requestFocus()
            return
        }
        showLoading(true)
        // Mutates the existing EmailState object in place, which does not notify emailState
        // observers. If the LiveData holds no value, this step is skipped and the typed email is
        // not stored.
        getViewModel().emailState().value?.apply {
            this.email = email
        }
        // The reason becomes null if the input's text is null.
        getViewModel().reason().value = getBinding().reasonInput.text?.toString()
        getViewModel().submitRefund()
    }

    private fun observeViewModel() {
        getViewModel().emailState().observe(viewLifecycleOwner,
            Observer<EmailState> { emailState ->
                handleEmailState(emailState)
            })
        getViewModel().errorMessage().observe(viewLifecycleOwner, Observer<String?> { error: String? ->
            handleError(error)
        })
        getViewModel().submitResult().observe(viewLifecycleOwner,
            Observer<ApiResponse> { result: ApiResponse ->
                handleSubmitResult(result)
            })
        getViewModel().refundableSession().observe(viewLifecycleOwner, Observer<Session?> { session: Session? ->
            showRefundableSession(session)
        })
        getViewModel().additionalSession().observe(viewLifecycleOwner, Observer<Session?> { session: Session? ->
            showAdditionalSession(session)
        })
        getViewModel().correctSession().observe(viewLifecycleOwner, Observer<Session?> { session: Session? ->
            showCorrectSession(session)
        })
        getViewModel().files().observe(viewLifecycleOwner, Observer<List<RefundFile>?> { fileDetails: List<RefundFile>? ->
            showFiles(fileDetails)
        })
    }

    /**
     * Only a successful state stops the spinner and fills the field; other states leave both
     * untouched.
     */
    private fun handleEmailState(emailState: EmailState) {
        val email = emailState.email
        val isValidEmail = emailState.isSuccessful()
        if (isValidEmail) {
            showLoading(false)
            getBinding().emailInput.setText(email)
        }
    }

    /**
     * A null error is ignored, which is what the reset in onDestroyView relies on so a recreated
     * view does not replay an old error.
     */
    private fun handleError(error: String?) {
        activity?.apply {
            if (!this.isFinishing && error != null) {
                showLoading(false)
                DialogUtils.showErrorDialog(this, error)
                // The qualified this is needed because, inside apply, this refers to the activity.
                this@PaidTwiceSubmitFragment.findNavController().popBackStack()
            }
        }
    }

    /**
     * Unsuccessful results are ignored by this method.
     */
    private fun handleSubmitResult(result: ApiResponse) {
        if (result.isSuccessful()) {
            sendOutcomeEvent()
            this@PaidTwiceSubmitFragment.findNavController().navigate(R.id.submit_to_success)
        }
    }

    private fun showRefundableSession(session: Session?) {
        getBinding().refundableSessionCard.visibility = if (session != null) View.VISIBLE else View.GONE
        getBinding().sessionsHeader.visibility =
            if (session != null) View.VISIBLE else View.GONE
        session?.let {
            getBinding().refundableSessionCard.setSession(it, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPaidTwiceSubmitBinding.inflate(layoutInflater)
        getBinding().pageTitle.text = getString(R.string.refund_centre_paid_twice_page_title)
        getBinding().reasonInput.addTextChangedListener(
            ErrorClearingTextWatcher(
                getBinding().reasonLayout
            )
        )
        getBinding().emailInput.addTextChangedListener(
            ErrorClearingTextWatcher(
                getBinding().emailAddress
            )
        )
        // Fetches the email only when the shared view model has no successful state yet, so
        // returning to this screen does not reload it.
        if (getViewModel().emailState().value?.isSuccessful() != true) getViewModel().loadEmailState()
        bindClickListeners()
        // Observers are registered after the binding is set because they can fire as soon as the
        // view lifecycle starts, and they call getBinding.
        observeViewModel()
        return getBinding().root
    }

    override fun onDestroyView() {
        // Clears any pending error so a later view of this fragment does not show it again and pop
        // back.
        getViewModel().errorMessage().value = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Wraps each file name in double quotes for the joined list.
     */
    private object FileNameFormatter : Function1<RefundFile, CharSequence> {
        override fun invoke(file: RefundFile): CharSequence {
            return StringBuilder()
                .append("\"")
                .append(file.name)
                .append("\"")
                .toString()
        }
    }

    /**
     * Adapts validateEmailField to the function type that TextInputLayoutValidationUtils.validate
     * takes.
     */
    private object EmailFieldValidator : (Editable?) -> Boolean {
        override fun invoke(value: Editable?): Boolean {
            return TextInputLayoutValidationUtils.validateEmailField(value)
        }
    }
}
