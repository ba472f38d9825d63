/*
 * Shows an email entry dialog for a chat form and reports the outcome through the activity-scoped
 * FormViewModel that FormFragment also uses. build wires the label, the OK button and the cancel
 * button once the view exists. OK checks the text with isEmail, writes it into the form's "email"
 * field, posts an "accepted" ScopedState carrying the form, and dismisses. Cancel posts "canceled"
 * and dismisses. Invalid input shows an error text taken from the form data instead.
 */
package com.welrolix.convesationui.bold.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.chat.action.ScopedState
import app.ui.resources.Styles
import app.ui.viewbinding.EmailFragmentBinding
import com.welrolix.sdkcore.utils.isEmail

class EmailFormDialog : DialogFragment(), FormPresenter {

    /**
     * Scoped to the hosting activity so that submissions reach that activity's observers;
     * activity!! throws if the dialog is not attached when first used.
     */
    private val formViewModel by lazy {
        ViewModelProvider(activity!!)[FormViewModel::class.java]
    }

    private var _binding: EmailFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, Styles.AlertDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EmailFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(Styles.DialogAnimation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        build()
    }

    override fun submit() {
        // Without loaded form data nothing happens. The email is set on the field before posting,
        // so the accepted form carries it.
        formViewModel.data?.form?.let { form ->
            validate()?.let { email ->
                form.getField("email")?.setValue(email)
                formViewModel.onSubmitForm(ScopedState("accepted", actionData = form))
                dismiss()
            }
        }
    }

    private fun cancel() {
        // the canceled state is passed to the view model
        formViewModel.onSubmitForm(ScopedState("canceled"))
        dismiss()
    }

    private fun validate(): String? {
        // Returns the text only when isEmail accepts it; otherwise it falls through to show the
        // error and return null.
        binding.emailEdit.text.toString().takeIf { isEmail(it) }?.also {
            return@validate it
        }
        binding.emailEdit.error =
                formViewModel.data?.getText("api#email#error")

        return null
    }

    override fun build() {

        binding.run {
            emailLabel.text = formViewModel.data?.getIntroText()

            okBtn.apply {
                text = formViewModel.data?.getSubmitText()
                setOnClickListener { submit() }
            }

            cancelBtn.setOnClickListener { cancel() }

            emailEdit.requestFocus()
        }
    }
}
