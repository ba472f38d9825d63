/*
 * Shows the final account-deletion confirmation screen. It collects an optional free-text reason
 * and a required confirmation tick, then starts the deletion. Edits and ticks are written into the
 * activity-scoped DeleteAccountViewModel, and the submit button's activated look is recomputed
 * from canConfirm() after each change. Submitting checks the inputs locally before observing
 * viewModel.deleteAccount(). On success it clears stored credentials and app data and navigates to
 * the success page; on failure it shows a dialog. Views are bound in onCreateView, and
 * onActivityCreated then reads them, so that order is required.
 */
package co.uk.zaltevel.android.deleteAccount.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.deleteAccount.DeleteAccountViewModel
import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager
import co.uk.zaltevel.android.managers.SmartLockManager
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.LogoutHelper
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.widgets.TextViewLoader
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class DeleteAccountConfirmFragment : Fragment() {

  /**
   * Scoped to the activity, so this instance is the same one the reason screen writes the selected
   * reason into.
   */
  private val viewModel: DeleteAccountViewModel by activityViewModels()

  private lateinit var otherReasonLayout: View
  private lateinit var reasonInputLayout: TextInputLayout
  private lateinit var reasonInputEditText: TextInputEditText
  private lateinit var confirmDeleteCheckBox: CheckBox
  private lateinit var confirmDeleteText: TextView
  private lateinit var checkBoxErrorTextView: TextView
  private lateinit var submitButton: Button
  /**
   * Wraps submitButton so applyDeleteState can switch it into a loading look while the request
   * runs.
   */
  private lateinit var submitButtonProgressSpinner: TextViewLoader<Button>

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_delete_account_confirm, container, false)
    view.findViewById<TextView>(R.id.info_message).text =
        getString(R.string.pr_delete_account_process, getString(R.string.app_name))

    otherReasonLayout = view.findViewById(R.id.other_reason_layout)
    reasonInputLayout = view.findViewById(R.id.reason_edittext_layout)
    reasonInputEditText = view.findViewById(R.id.reason_edittext)
    confirmDeleteCheckBox = view.findViewById(R.id.confirm_delete_checkbox)
    confirmDeleteText = view.findViewById(R.id.confirm_delete_text)
    checkBoxErrorTextView = view.findViewById(R.id.checkbox_error)
    submitButton = view.findViewById(R.id.submit_button)
    submitButton.text = getString(R.string.delete_account_confirm_button, getString(R.string.app_name))
    submitButtonProgressSpinner = TextViewLoader(submitButton)
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Evaluated once per view creation; later changes to the selected reason do not show or hide
    // this layout.
    otherReasonLayout.visibility = if (viewModel.isOtherReasonSelected()) View.VISIBLE else View.GONE

    // The saved text is restored before the watcher is attached, so this setText does not write
    // back into the view model or clear errors.
    reasonInputEditText.setText(viewModel.getReasonText().value)
    reasonInputEditText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Each edit mirrors the text into the view model and removes any error left by a failed
        // submit. isActivated only changes appearance, so the button still takes clicks and
        // onSubmitClicked does the real validation.
        viewModel.getReasonText().value = s.toString()
        reasonInputLayout.error = null
        reasonInputLayout.isErrorEnabled = false
        submitButton.isActivated = viewModel.canConfirm()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    // The view model's confirm flag starts false every time the view is created, whatever it held
    // before; the checkbox itself is not restored from it.
    viewModel.getConfirmChecked().value = false
    confirmDeleteCheckBox.setOnCheckedChangeListener { button, checked -> onConfirmCheckedChanged(button, checked) }
    // Tapping the label flips the checkbox, which in turn fires onConfirmCheckedChanged.
    confirmDeleteText.setOnClickListener { toggleConfirmCheckBox(it) }

    submitButton.isActivated = viewModel.canConfirm()
    submitButton.setOnClickListener { onSubmitClicked(it) }
  }

  private fun toggleConfirmCheckBox(view: View) {
    confirmDeleteCheckBox.isChecked = !confirmDeleteCheckBox.isChecked
  }

  private fun onSubmitClicked(view: View?) {
    // Both checks always run, so both errors can appear together. For example, "other" selected
    // with text "  " and the box unticked shows the reason error and the checkbox error at once.
    var hasErrors = false
    // isNullOrBlank means whitespace-only text counts as missing.
    if (viewModel.isOtherReasonSelected() && viewModel.getReasonText().value.isNullOrBlank()) {
      reasonInputLayout.error = getString(R.string.delete_account_comment_error_message)
      hasErrors = true
    }
    // Reads the checkbox widget directly rather than the view model's confirm flag.
    if (!confirmDeleteCheckBox.isChecked) {
      checkBoxErrorTextView.visibility = View.VISIBLE
      hasErrors = true
    }
    if (!hasErrors) {
      viewModel.deleteAccount().observe(viewLifecycleOwner) { result -> applyDeleteState(result) }
    }
  }

  private fun onConfirmCheckedChanged(button: CompoundButton?, checked: Boolean) {
    viewModel.getConfirmChecked().value = checked
    // Unticking does not bring the error back; only a failed submit shows it.
    if (checked) {
      checkBoxErrorTextView.visibility = View.GONE
    }
    submitButton.isActivated = viewModel.canConfirm()
  }

  private fun applyDeleteState(state: Result?) {
    // NONE is treated as loading, which disables the inputs and shows the spinner. Any other
    // value, null included, re-enables them.
    val isLoading = state == Result.NONE
    submitButton.isEnabled = !isLoading
    reasonInputEditText.isEnabled = !isLoading
    confirmDeleteCheckBox.isEnabled = !isLoading
    submitButtonProgressSpinner.setLoading(isLoading)

    // On DEFAULT, fingerprint credentials, the saved Smart Lock credential and app data are
    // cleared before navigating. If the fragment has no activity, none of this runs.
    if (state == Result.DEFAULT) {
      activity?.let {
        val fingerPrintStorageManager = FingerprintStorageManager(it)
        val fingerprintLoginManager =
            FingerprintLoginManager(fingerPrintStorageManager, FingerprintCipherProvider(), FingerprintEncoder())
        fingerprintLoginManager.clearStoredCredentials()
        SmartLockManager
            .getInstance(it.applicationContext)
            .deleteSavedCredential()
        LogoutHelper().clearAppData(it.application)
        findNavController().navigate(R.id.action_confirmPage_to_successPage, null)
      }
    } else if (state == Result.EMPTY) {
      // EMPTY keeps the user on this screen with an info dialog showing the result's label.
      activity?.let {
        UiUtils.showDialog(
            it,
            it.getString(R.string.info),
            state?.getLabel() ?: UiUtils.getGenericErrorMessage(context),
            true
        )
      }
    }
  }
}
