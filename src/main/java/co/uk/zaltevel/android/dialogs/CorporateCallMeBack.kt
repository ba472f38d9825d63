/*
 * Shows a bottom sheet form that collects first name, last name, mobile number, email and company
 * name and sends them through CardFormViewModel. onCreateView binds the views, and onViewCreated
 * starts viewModel.submit() and observes its status to switch between a progress bar and the form
 * and to prefill fields. On submit, each field is checked by validateField with its own validator.
 * Only when all five pass are the texts copied into the view model and saveCard() subscribed. Its
 * response or error closes the sheet and posts a fragment result under "call_back_success"
 * carrying a success flag and a message.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.fragments.BottomSheetShowListener
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.viewModels.CardFormViewModel
import api.model.response.BaseResponse
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import rx.Subscription
import java.util.regex.Pattern

class CorporateCallMeBack : BottomSheetDialogFragment() {
    private lateinit var firstNameInput: TextInputEditText
    private lateinit var lastNameInput: TextInputEditText
    private lateinit var mobileNumberInput: TextInputEditText
    private lateinit var emailInput: TextInputEditText
    private lateinit var companyNameInput: TextInputEditText
    private lateinit var firstNameLayout: TextInputLayout
    private lateinit var lastNameLayout: TextInputLayout
    private lateinit var mobileNumberLayout: TextInputLayout
    private lateinit var emailLayout: TextInputLayout
    private lateinit var companyNameLayout: TextInputLayout
    private lateinit var scrollView: ScrollView
    private lateinit var submitButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Scoped to this fragment by viewModels(), so the form values and status live as long as this
     * dialog fragment.
     */
    private val viewModel: CardFormViewModel by viewModels()

    /**
     * Holds the subscription from the most recent saveCard() call so onDestroyView can cancel it.
     */
    private var submitSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_corporate_call_back, container, false)
        // The dialog may still be null here, in which case no show listener is attached.
        dialog?.setOnShowListener(BottomSheetShowListener.INSTANCE)
        view.findViewById<TextView>(R.id.close_button).setOnClickListener { dismiss() }
        firstNameInput = view.findViewById(R.id.first_name)
        lastNameInput = view.findViewById(R.id.last_name)
        mobileNumberInput = view.findViewById(R.id.mobile_number)
        emailInput = view.findViewById(R.id.email)
        companyNameInput = view.findViewById(R.id.company_name)
        firstNameLayout = view.findViewById(R.id.firstname_layout)
        lastNameLayout = view.findViewById(R.id.lastname_layout)
        mobileNumberLayout = view.findViewById(R.id.mobile_layout)
        emailLayout = view.findViewById(R.id.email_layout)
        companyNameLayout = view.findViewById(R.id.company_name_layout)
        progressBar = view.findViewById(R.id.progress_bar)
        submitButton = view.findViewById(R.id.submit_button)
        scrollView = view.findViewById(R.id.content_scroll)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachScrollOnFocus(firstNameInput)
        attachScrollOnFocus(lastNameInput)
        attachScrollOnFocus(mobileNumberInput)
        attachScrollOnFocus(emailInput)
        attachScrollOnFocus(companyNameInput)
        // The load is started before observing; LiveData delivers the latest status to the
        // observer once the view lifecycle is active, so an early result is not lost.
        viewModel.submit()
        viewModel.status.observe(viewLifecycleOwner) { onLoadStateChanged(status = it) }
        submitButton.setOnClickListener { onSubmitClicked(it) }
    }

    override fun onDestroyView() {
        // Cancelling here stops a late response from calling getString or dismissing after the
        // view is gone.
        submitSubscription?.unsubscribe()
        super.onDestroyView()
    }

    private fun onSubmitClicked(view: View) {
        // Errors from a previous attempt are cleared first, so only fields failing this attempt
        // show an error.
        firstNameLayout.isErrorEnabled = false
        lastNameLayout.isErrorEnabled = false
        emailLayout.isErrorEnabled = false
        mobileNumberLayout.isErrorEnabled = false
        companyNameLayout.isErrorEnabled = false
        // Each field is validated into its own value before combining, so every invalid field
        // shows its error in the same pass instead of stopping at the first failure.
        val firstNameIsValid = validateField(
            layout = firstNameLayout,
            validator = CallMeBackNameForwarder(this),
        )
        val lastNameIsValid = validateField(
            layout = lastNameLayout,
            validator = CallMeBackNameForwarder(this),
        )
        val emailIsValid = validateField(
            layout = emailLayout,
            validator = EmailValidator(this),
        )
        val mobileIsValid = validateField(
            layout = mobileNumberLayout,
            validator = CallMeBackPhoneForwarder(this),
        )
        val companyNameIsValid = validateField(
            layout = companyNameLayout,
            validator = CallMeBackTextForwarder(this),
        )
        val allValid = firstNameIsValid and lastNameIsValid and
            emailIsValid and mobileIsValid and companyNameIsValid
        if (allValid) {
            // Texts map onto the view model as first name to cardNumber, last name to
            // cardholderName, email to securityCode, mobile to expiryDate and company to postcode;
            // onLoadStateChanged reads the same properties back when prefilling.
            viewModel.cardNumber.value = firstNameInput.text.toString()
            viewModel.cardholderName.value = lastNameInput.text.toString()
            viewModel.securityCode.value = emailInput.text.toString()
            viewModel.expiryDate.value = mobileNumberInput.text.toString()
            viewModel.postcode.value = companyNameInput.text.toString()
            submitSubscription = viewModel.saveCard()
                .subscribe(::onSubmitResult, ::onSubmitError)
        }
    }

    private fun scrollToFocusedField(
        field: TextInputEditText,
        view: View,
        hasFocus: Boolean,
    ) {
        // Scrolls to twice the field's bottom edge, for example a field ending at y 300 scrolls
        // the content to y 600; losing focus does nothing.
        if (hasFocus) scrollView.smoothScrollTo(0, field.bottom * 2)
    }

    private fun onLoadStateChanged(status: Result) {
        // Result.NONE shows only the progress bar; every other status shows the form instead.
        progressBar.isVisible = status == Result.NONE
        scrollView.isVisible = status != Result.NONE

        // On DEFAULT, the first name, last name, email and mobile inputs are refilled from the
        // view model properties written in onSubmitClicked.
        if (status == Result.DEFAULT) {
            firstNameInput.setText(viewModel.cardNumber.value)
            lastNameInput.setText(viewModel.cardholderName.value)
            emailInput.setText(viewModel.securityCode.value)
            mobileNumberInput.setText(viewModel.expiryDate.value)
        }
    }

    private fun onSubmitResult(response: BaseResponse) {
        // A response that arrives but reports failure still closes the sheet, with the call-back
        // error text rather than the generic one.
        if (response.isSuccess) {
            val message = getString(R.string.corporate_upsell_call_back_success_message)
            dismissWithResult(success = true, message = message)
        } else {
            val message = getString(R.string.corporate_upsell_call_back_error_message)
            dismissWithResult(success = false, message = message)
        }
    }

    private fun onSubmitError(throwable: Throwable) {
        val message = getString(R.string.generic_sorry_error)
        dismissWithResult(success = false, message = message)
    }

    private fun dismissWithResult(success: Boolean, message: String) {
        // The sheet is closed first; if the activity is null no result is posted at all.
        dialog?.dismiss()
        // Listeners registered on the activity's fragment manager under this key receive the flag
        // and message after the sheet closes.
        activity?.supportFragmentManager?.setFragmentResult(
            "call_back_success",
            bundleOf(
                "call_back_success_state" to success,
                "call_back_success_message" to message,
            )
        )
    }

    private fun attachScrollOnFocus(field: TextInputEditText) {
        field.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                scrollToFocusedField(
                    field = field,
                    view = view,
                    hasFocus = hasFocus,
                )
            }
    }

    private fun validateField(
        layout: TextInputLayout,
        validator: (Editable) -> Boolean,
    ): Boolean {
        val text = layout.editText?.text
        // A layout without an attached EditText yields null text and counts as invalid.
        val isValid = text?.let { validator(it) } ?: false
        if (!isValid) {
            layout.isErrorEnabled = true
            // Every failing field gets the same invalid_characters message, whichever validator
            // rejected it.
            layout.error = getString(R.string.invalid_characters)
        }
        return isValid
    }

    internal fun isValidName(editable: Editable?): Boolean {
        // Null or empty text is rejected before the pattern runs.
        return if (editable.isNullOrEmpty()) {
            false
        } else {
            // Anchored at both ends, so the whole text must be letters, digits, apostrophes,
            // hyphens or spaces: "O'Neil-Smith" passes, "Ann!" fails.
            Pattern.compile("^[a-zA-Z0-9'\\- ]*$")
                .matcher(editable.toString())
                .find()
        }
    }

    @Keep
    companion object {
        const val INITIAL_VALUE: Int = 0
    }
}
