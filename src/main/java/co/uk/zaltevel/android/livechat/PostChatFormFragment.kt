/*
 * Post-chat screen where the user rates whether the issue was resolved and can ask for a
 * transcript by email. `validateForm` does the checking for both paths: the input listeners call
 * it quietly, only to set the submit button's activated look, and the submit click calls it with
 * error messages shown. A valid submit writes the email and the rating into the chat form,
 * completes the listener, shows a toast that matches what was sent and finishes the host activity.
 * The cancel button is given to `CloseClickListener` instead.
 */
package co.uk.zaltevel.android.livechat

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import chat.forms.ChatForm
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.widgets.OurTextInputLayout
import com.google.android.material.textfield.TextInputEditText
import com.welrolix.convesationui.bold.ui.FormListener

class PostChatFormFragment(private val formData: ChatForm, private val formListener: FormListener, private val initialEmail: String?) : Fragment() {

    private lateinit var radioButtonsGroup: RadioGroup
    private lateinit var emailInputLayout: OurTextInputLayout
    private lateinit var emailInputEditText: TextInputEditText
    private lateinit var transcriptCheckBox: CheckBox
    private lateinit var submitButton: Button

    private val emailValidator = InputValidator()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle(R.string.chat_how_did_we_do)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_post_chat, container, false)
        radioButtonsGroup = view.findViewById(R.id.resolved_radio_group)
        submitButton = view.findViewById(R.id.submit_button)
        transcriptCheckBox = view.findViewById(R.id.transcript_checkbox)
        emailInputLayout = view.findViewById(R.id.emailInputLayout)
        emailInputEditText = view.findViewById(R.id.emailInputEditText)
        // Each edit clears any error shown earlier, so the message goes away once the user starts
        // correcting the address.
        emailInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(email: Editable) {
                emailInputLayout.error = null
                emailInputLayout.isErrorEnabled = false
                submitButton.isActivated = validateForm(false) != null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // With the transcript unchecked the email is no longer needed, so an error still shown for
        // it is cleared.
        transcriptCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                emailInputLayout.error = null
                emailInputLayout.isErrorEnabled = false
            }
            submitButton.isActivated = validateForm(false) != null
        }
        radioButtonsGroup.setOnCheckedChangeListener { _, _ ->
            submitButton.isActivated = validateForm(false) != null
        }
        submitButton.setOnClickListener {
            val form = formData.form
            if (form != null && activity != null) {
                // On failure the errors are now shown and the screen stays open; nothing is
                // written to the form.
                val result = validateForm(true) ?: return@setOnClickListener
                val email = result.first
                val resolved = result.second
                form.getField("email")?.setValue(email)
                form.getField("custom_resolved")?.setValue(resolved)
                formListener.onComplete(form)
                // The message matches what was submitted: for example, an email with no rating
                // selected gives the transcript-sent message.
                val toast = when {
                    email != null && resolved != null -> getString(R.string.chat_feedback_and_transcript_sent)
                    email != null -> getString(R.string.chat_transcript_sent)
                    resolved != null -> getString(R.string.chat_feedback_submitted)
                    else -> null
                }
                if (toast != null) Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
                activity?.finish()
            }
        }
        view.findViewById<View>(R.id.cancel_button).setOnClickListener(CloseClickListener(this))
        // Prefills the known email with the cursor at its end, so the user can edit it at once.
        if (!TextUtils.isEmpty(initialEmail)) {
            emailInputEditText.setText(initialEmail)
            emailInputEditText.setSelection(initialEmail?.length ?: 0)
        }
        return view
    }

    /**
     * Returns the pair (email, rating), with either one possibly null, or null when the form
     * cannot be sent. That happens when the transcript box is checked but the email is invalid, or
     * when neither an email nor a rating is given. For example, transcript unchecked and "Agree"
     * selected gives Pair(null, "Agree").
     */
    private fun validateForm(showEmailError: Boolean): Pair<String?, String?>? {
        val email: String? = if (transcriptCheckBox.isChecked) {
            val email = emailInputEditText.text.toString()
            if (!emailValidator.isValidEmail(email)) {
                if (showEmailError) {
                    // An empty field gets the "required" message; any other invalid text gets the
                    // "invalid email" message.
                    if (TextUtils.isEmpty(email)) emailInputLayout.error = getString(R.string.terms_email_required)
                    else emailInputLayout.error = getString(R.string.missing_details_validate_invalid_email)
                }
                return null
            } else {
                email
            }
        } else {
            null
        }
        // Maps the selected radio button to the fixed text written to `custom_resolved`; with no
        // selection the rating is null.
        val resolved = when (radioButtonsGroup.checkedRadioButtonId) {
            R.id.option_agree -> "Agree"
            R.id.option_disagree -> "Disagree"
            R.id.option_somewhat_agree -> "Somewhat agree"
            else -> null
        }
        return if (resolved == null && email == null) null else Pair(email, resolved)
    }

    @Keep
    companion object

}
