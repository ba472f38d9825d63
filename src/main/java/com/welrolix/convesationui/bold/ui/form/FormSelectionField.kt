/*
 * Shows a form field as a dropdown whose first spinner entry is a placeholder, and reports choices
 * to an outside listener that may accept or refuse them. Each attach rebuilds the spinner (label,
 * adapter, starting selection, listeners), and each detach removes the listeners. A user pick goes
 * from onItemSelected to notifySelection and then to the listener's callback, which either stores
 * the value in formField or rolls the spinner back. getData and validate both read
 * selectedPosition, minus OptionsDeltaPosition, to find the chosen option.
 */
package com.welrolix.convesationui.bold.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.convesationui.bold.ui.SelectionListener
import com.welrolix.convesationui.bold.ui.SelectionSpec
import com.welrolix.sdkcore.utils.hideKeyboard
import app.chat.form.FormField
import app.chat.form.FormOption
import sdk.ui.chat.Dimens
import app.resources.ViewIds
import app.ui.viewbinding.FormSelectBinding

internal class FormSelectionField(context: Context,
                                  formField: FormField,
                                  formConfiguration: FormConfiguration?)
    : FormFieldView<FormSelectBinding>(context, formField, formConfiguration){

    /**
     * Set from formField.options in initSpinner. It stays null before that, or when the field has
     * no options, and data() then yields null.
     */
    var options: List<FormOption>? = null
    /**
     * Raw spinner position, with the placeholder counted. Only onItemSelected and a refused pick
     * change it, so setSelection alone leaves it as it was.
     */
    private var selectedPosition: Int = 0
    var selectionChangeListener : SelectionListener? = null

    /**
     * When the field gains focus, for example through keyboard navigation, the dropdown opens by
     * clicking the spinner.
     */
    private val myFocusChangeListener : OnFocusChangeListener by lazy {
        object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    binding.bcFormSelectSpinner.performClick()
                }
            }
        }
    }

    /**
     * When fieldLabel is empty this returns null and leaves the label untouched; otherwise it
     * writes the text and applies any configured size, font and color.
     */
    private fun initSelectionLabelView(fieldLabel: String) = (binding.bcFormSelectionLabel
        .takeIf { fieldLabel.isNotEmpty() })?.apply {
        text = fieldLabel
        formConfiguration?.fieldMainTextStyle?.let { textStyle ->
            textStyle.size?.let { textSize = it.toFloat() }
            textStyle.font?.let { typeface = it }
            textStyle.color?.let { setTextColor(it) }
        }
    }

    private fun initSpinner() {
        val fieldLabel = fieldLabel
        initSelectionLabelView(fieldLabel)

        binding.bcFormSelectSpinner.run {
            onFocusChangeListener  = myFocusChangeListener
            // A field with no options ends initSpinner here, with no adapter and no item listener,
            // while the focus listener set above stays.
            options = formField.options ?: return
            (formConfiguration?.selectionDropdownBackground)
                ?.let { drawable ->
                    setPopupBackgroundDrawable(drawable)
                }

            adapter = FormOptionAdapter(formField, fieldLabel, formConfiguration, context, )

            // The start index is the option whose value equals formField.value, else the index of
            // defaultOption; -1 from either lookup becomes null. With options a, b, c and value b,
            // the index is 1 and the spinner is set to 2.
            run {
                formField.value?.let { value ->
                    formField.options?.indexOfFirst { it.value == value }
                        ?.takeIf { it > -1 }
                } ?: formField.defaultOption?.let { defaultOption ->
                    formField.options?.indexOf(defaultOption)?.takeIf { it > -1 }
                }
            }?.let { initOptionPosition ->
                setSelection(initOptionPosition + OptionsDeltaPosition)
            }

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    val prevPosition = selectedPosition
                    selectedPosition = position
                    if (0 < position) {
                        binding.bcFormSelectionLabel.visibility = View.VISIBLE
                        // Options sit one place later in the spinner, so position 3 reads
                        // options[2].
                        val selectedOption = formField.options?.get(position - 1) ?: return
                        val selectionValue = formField.value

                        // The listener is told only when the pick differs from the stored value.
                        if (selectionValue != selectedOption.value) notifySelection(selectedOption, prevPosition)
                    } else binding.bcFormSelectionLabel.visibility = View.GONE

                    binding.selectionErrorTextView.visibility = View.GONE
                    // Dropping focus lets a later focus gain open the dropdown again.
                    this@FormSelectionField.clearFocus()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    private fun notifySelection(formFieldOption: FormOption, prevPosition: Int) {

        val prevFormFieldOption = when {
            prevPosition > 0 -> formField.options?.get(prevPosition - 1)
            else -> null
        }

        // The callback decides the outcome. If updated, the new value is stored in formField. If
        // there is an error, selectedPosition is reset and the spinner moves back to prevPosition.
        // If neither, the spinner stays on the new pick without storing it.
        selectionChangeListener?.onSelectedOption(
            SelectionSpec(formField.key, formFieldOption, prevFormFieldOption)
            { updated, error ->
                when {
                    updated -> formField.value = formFieldOption.value
                    error != null -> {
                        // Until the spinner reports the restored position, data() finds no option
                        // here and returns null.
                        selectedPosition = -1
                        binding.bcFormSelectSpinner?.apply { setSelection(prevPosition) }
                    }
                }
            }
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners are set again on every attach because onDetachedFromWindow clears them.
        this.onFocusChangeListener = myFocusChangeListener
        initSpinner()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        this.onFocusChangeListener = null
        binding.bcFormSelectSpinner.onItemSelectedListener = null
    }

    override fun onError(errorType: String) {
        binding.selectionErrorTextView.apply {
            // A requiredField error shows requiredText; any other code is shown as given.
            text = when(errorType) {
                "requiredField" -> requiredText
                else -> errorType
            }
            visibility = View.VISIBLE
        }
    }

    override fun getData(): String? = data()

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if(hasWindowFocus) {
            hideKeyboard(context, this)
            clearFocus()
        }
    }

    private fun data(): String? {
        // Position 0 maps to index -1, which getOrNull turns into null, as it does for any
        // position past the list.
        return options?.getOrNull(selectedPosition - OptionsDeltaPosition)?.value
    }

    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        binding.bcFormSelectSpinner.nextFocusDownId = nextFocusDownId
    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        binding.bcFormSelectSpinner.nextFocusForwardId = nextFocusForwardId
    }

    init {
        if (layoutParams == null) {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The padding dimension becomes the right and bottom margins only, and only when
                // no layout params were given.
                context.resources.getDimensionPixelSize(Dimens.form_selection_cmp_padding).also {
                    setMargins(0, 0, it, it)
                }
            }
        }
        id = ViewIds.selection_field
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun validate(): Boolean {
        // An optional field always passes. A required one needs an option with a non-empty value,
        // so the placeholder fails.
        isValid = (!formField.isRequired || !(data().isNullOrEmpty()))
        when(isValid) {
            true -> binding.selectionErrorTextView.visibility = View.GONE
            else -> onError("requiredField")
        }
        return isValid
    }

    override fun getViewBinding(): FormSelectBinding = FormSelectBinding.inflate(LayoutInflater.from(context), this)

    companion object {
        // Spinner position 0 is the placeholder entry, the options start at position 1
        const val OptionsDeltaPosition: Int = 1
    }
}
