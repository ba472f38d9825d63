/*
 * Shows a form field as a single text input with a floating hint, an optional heading line, and a
 * keyboard and validation chosen by type for phone and email values. Each attach re-runs
 * initializeLayout, which writes any prefilled value once, sets the hint and input type, and then
 * applies FormConfiguration styling. validate and getData both read the trimmed text through
 * data(), and onError puts its message on the input itself. Focus and focus-order calls on the
 * container are passed on to the inner input.
 */
package com.welrolix.convesationui.bold.ui.form

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.isEmail
import com.welrolix.sdkcore.utils.isPhone
import app.chat.form.FormField
import app.chat.form.FieldType
import app.resources.ViewIds
import app.ui.viewbinding.FormTextBinding

internal class FormTextField(context: Context,
                                  formField: FormField,
                                  formConfiguration: FormConfiguration?)
    : FormFieldView<FormTextBinding>(context, formField, formConfiguration) {

    /**
     * Guards the prefill so a later attach does not overwrite what the user typed.
     */
    private var prefillApplied = false

    /**
     * Focus landing on the container is passed to the input so typing starts there.
     */
    private val myFocusChangeListener : OnFocusChangeListener by lazy {
        object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    binding.bcFormTextField.requestFocus()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.onFocusChangeListener = myFocusChangeListener
        initializeLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.onFocusChangeListener = null
    }

    override fun onError(errorType: String) {
        binding.bcFormTextField.apply {
            requestFocus()
           // requiredField shows requiredText; any other code shows the field's validation
           // message, not the code itself.
           if (errorType == "requiredField")  error = requiredText
           else error = getFieldValidationError()
        }
    }

    /**
     * Lets the form choose the keyboard action, such as next or done, for the input.
     */
    fun setImeOptions(options: Int) {
        binding.bcFormTextField.imeOptions = options
    }

    /**
     * Focus order is read from and written to the input, since the input is what holds focus.
     */
    override fun getNextFocusDownId(): Int {
        return  binding.bcFormTextField.nextFocusDownId
    }

    override fun getNextFocusForwardId(): Int {
        return  binding.bcFormTextField.nextFocusForwardId
    }

    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        binding.bcFormTextField.nextFocusDownId = nextFocusDownId
    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        binding.bcFormTextField.nextFocusForwardId = nextFocusForwardId
    }

    override fun getData(): String = data()

    override fun validate(): Boolean {
        val value = data()
        // Blank input, after trimming, passes only for optional fields. A required field shows
        // requiredText and fails here without reaching the type checks.
        if (value.isBlank()) {
            return (!formField.isRequired).also {
                if (!it) onError("requiredField")
            }
        }

        val input = binding.bcFormTextField

        // Only Phone and Email are checked by pattern; other types and a missing type pass.
        isValid = formField.type?.let { type ->
            when(type) {
                FieldType.Phone -> isPhone(value)
                FieldType.Email -> isEmail(value)
                else -> true
            }
        } ?: true

        if (!isValid) onError("generalError")
        return isValid
    }

    private fun data(): String {
        return binding.bcFormTextField.text.toString().trim()
    }

    private fun getFieldValidationError(): String {
        // A field-specific errorMessage comes first. Otherwise a string resource is looked up by
        // name: the phone one for Phone fields, the general one for all others.
        return formField.errorMessage ?: context.getStringResource(when(formField.type) {
            FieldType.Phone -> "R.string.api_phone_error"
            else -> "R.string.api_validation_error"
        }).toString()
    }

    private fun applyConfiguration() {
        if(layoutParams == null)  {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if(null != formConfiguration) {

            // The configured background goes on the whole container. initializeLayout makes the
            // input's own background transparent, so this one shows through.
            formConfiguration.fieldBackground?.let { background = it }
            formConfiguration.fieldHintStyleRes?.let {
                binding.bcFormTextLayout.setHintTextAppearance(it)
            }

            // Size, color and font are applied the same way to both the input and the additional
            // heading.
            formConfiguration.fieldMainTextStyle.run {
                size?.let { size ->
                    binding.bcFormTextField.textSize = size.toFloat()
                    binding.additionalHeading.textSize = size.toFloat()
                }
                color?.let { color ->
                    binding.bcFormTextField.setTextColor(color)
                    binding.additionalHeading.setTextColor(color)
                }
                font?.let { font ->
                    binding.bcFormTextField.typeface = font
                    binding.additionalHeading.typeface = font
                }
            }
        }
    }

    private fun initializeLayout() {
        val currentValue = binding.bcFormTextLayout
        currentValue.apply {
            // Prefilled text is written once, only when it is non-empty and the layout has an EditText.
            formField.value?.let { prefilledData ->
                if (!prefillApplied && prefilledData.isNotEmpty() && binding.bcFormTextLayout.editText != null) {
                    getEditText()?.setText(prefilledData)
                    prefillApplied = true
                }
            }
            hint = fieldLabel
        }

        binding.bcFormTextField.apply {
            // Multiline fields keep the input type from the layout; only single-line fields get a
            // keyboard matched to their type.
            if (!formField.isMultiline) {
                isSingleLine = true
                setKeyboardInputType()
            }
            background = ColorDrawable(Color.TRANSPARENT)
        }

        // An empty or missing heading leaves the heading view as the layout defines it.
        formField.additionalHeading?.takeIf { it.isNotEmpty() }?.also {
            binding.additionalHeading.apply {
                text = it
                visibility = View.VISIBLE
            }
        }
        // Runs after the input is set up, so configured styling is applied again on each attach.
        applyConfiguration()
    }

    private fun setKeyboardInputType() {
        binding.bcFormTextField.apply {
            inputType = when(formField.type) {
                FieldType.Phone -> InputType.TYPE_CLASS_PHONE
                // Email keeps the text class and adds the address variation; all other types get
                // plain text.
                FieldType.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else -> InputType.TYPE_CLASS_TEXT
            }
        }
    }

    init {
        // Defaults to full width and wrapped height when no layout params were given.
        if (layoutParams == null) {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        id = ViewIds.text_input_field
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun getViewBinding(): FormTextBinding = FormTextBinding.inflate(LayoutInflater.from(context), this)
}
