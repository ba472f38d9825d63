/*
 * Renders the activity-scoped FormViewModel's ChatForm as input fields through FormFieldsAdapter
 * and reports the result as a ScopedState. build initializes from any current data and then
 * observes later data; each later value rebuilds the fields after saving the filled values.
 * Because LiveData delivers its current value to a new active observer, that first value is
 * usually applied twice. Submitting posts "accepted" and pops the back stack; leaving without
 * submitting posts "canceled" from onStop. A language pick is forwarded to the view model with a
 * callback that ends the progress display.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.chat.action.ScopedState
import chat.forms.ChatForm
import app.resources.ViewIds
import app.ui.viewbinding.BoldFormBinding
import com.welrolix.convesationui.fragments.ViewBindingFragment
import com.welrolix.sdkcore.utils.HtmlSpanHandler

class FormFragment : ViewBindingFragment<BoldFormBinding>(), FormPresenter {

    companion object {

        /**
         * "EmailForm" gives the dialog; any other type, unknown ones included, gives this
         * fragment.
         */
        @JvmStatic
        fun create(formType: String): Fragment = when (formType) {
            "EmailForm" -> EmailFormDialog()
            else -> FormFragment()
        }
    }

    /**
     * Set by submit so that the onStop triggered by popping the back stack does not also post
     * "canceled".
     */
    private var isSubmitted = false
    private val formViewModel by lazy { ViewModelProvider(activity!!)[FormViewModel::class.java] }

    private lateinit var formFieldsAdapter: FormFieldsAdapter

    private val selectionListener: SelectionListener =
        object : SelectionListener {
            override fun onSelectedOption(selectionSpec: SelectionSpec) =
                when (selectionSpec.fieldKey) {
                    "language" -> {
                        handleLanguageSelection(selectionSpec)
                    }
                    else -> {}
                }
        }

    private fun handleLanguageSelection(selectionSpec: SelectionSpec) {
        // only a change from a previously selected language is passed on
        selectionSpec.selectedOption.value.let { value ->
            when (selectionSpec.prevOption) {
                // The first pick of a language (no previous option) yields null and is ignored;
                // with previous "en", picking "de" passes "de", and picking "en" again yields
                // null.
                null -> null
                else -> when (value == selectionSpec.prevOption?.value) {
                    true -> null
                    else -> value
                }
            }
        }?.also {
            // Stays visible until an observer of the language change invokes the callback, which
            // hides it and hands the result and message to onVerified.
            binding.inProgress.visibility = View.VISIBLE

            formViewModel.onLanguageChanged(
                Pair(
                    it,
                    { result, message ->
                        binding.inProgress.visibility = View.GONE
                        selectionSpec.onVerified(result, message)
                    }
                )
            )
        }
    }

    private fun initBrandedFields(context: Context, formData: ChatForm) {
        // The title appears only for non-empty intro text on a form with more than one field. A
        // single-field form, or null fields (counted as 0), gets "".
        binding.formTitle.text = formData.getIntroText()?.takeIf { it.isNotEmpty() &&
                (formData.fields?.let { fields ->
                    fields.size
                } ?: 0) > 1 }?.let { HtmlSpanHandler.getSpannedHtml(it) } ?: ""

        binding.formSubmitButton.text = formData.getSubmitText()

        formFieldsAdapter.createFields(context = context,
                fieldsContainer = binding.formFieldsContainer,
                nextViewId = ViewIds.form_submit_button)
    }

    private fun setListeners() {

        binding.formSubmitButton.apply {

            onFocusChangeListener = KeyboardHidingFocusListener(this)

            setOnClickListener {
                // Submits only when the adapter reports every field valid.
                if (formFieldsAdapter.validate()) {
                    submit()
                }
            }
        }

        formFieldsAdapter.setOptionSelectionListener(selectionListener)
    }

    private fun updateForm(data: ChatForm) {
        context?.also { context ->

            if (!::formFieldsAdapter.isInitialized) {
                initForm(context, data)
            } else {
                // Values are saved before the views are removed so the recreated fields can be
                // filled from them.
                formFieldsAdapter.saveFilledValues()

                binding.formFieldsContainer.removeAllViews()

                initBrandedFields(context, data)
            }
        }
    }

    private fun initForm(context: Context, data: ChatForm) {
        formFieldsAdapter = FormFieldsAdapter(data, context).apply {
            // Falls back to a fresh FormConfiguration when the view model holds none.
            setFrmConfiguration(formViewModel.configuration ?: FormConfiguration(context))
        }

        setListeners()

        initBrandedFields(context, data)

        (activity?.window)?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        build()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): BoldFormBinding = BoldFormBinding.inflate(inflater, container, false)

    override fun build() {

        formViewModel.data?.also { data ->

            context?.also { context -> initForm(context, data) }
        }

        formViewModel.observeFormData(this, Observer { data ->
            data?.also { updateForm(it) }
        })
    }

    override fun submit() {
        formViewModel.data?.form?.also { form ->
            isSubmitted = true
            formViewModel.onSubmitForm(ScopedState("accepted", actionData = form))

            // isSubmitted is already true here, so the onStop this causes skips the cancel post.
            fragmentManager?.popBackStack()
        }
    }

    override fun onStop() {

        // Only a real removal or a finishing activity counts as leaving. A plain stop, such as
        // backgrounding, posts nothing and keeps the pan input mode.
        if (isRemoving || activity?.isFinishing == true) {
            if (!isSubmitted) {
                formViewModel.onSubmitForm(ScopedState("canceled"))
            }

            (activity?.window)?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        super.onStop()
    }
}
