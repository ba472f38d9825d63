/*
 * Turns a text field into a phone-number input that, once a PhoneMask is set, reformats every edit
 * into the mask's layout and holds the cursor at the mask's cursor position. Each edit reaches
 * afterTextChanged, which calls applyMask. applyMask pulls the typed digits out, fills the mask's
 * input slots with them and writes back the mask's formatted text with the watcher detached.
 * validate checks a masked value slot by slot and then as a phone number. With no mask, the field
 * behaves as plain text checked by the mobile validator.
 */
package co.uk.zaltevel.android

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import co.uk.zaltevel.android.utils.PhoneNumberValidator
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import masks.MaskCharacters
import masks.PhoneMask

class MaskedPhoneEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    private var mask: PhoneMask? = null

    /**
     * With a mask, keeps only characters listed in MaskCharacters.validCharacters(), so template
     * punctuation is dropped. Without a mask, the text is returned unchanged.
     */
    val rawNumber
        get() = when (mask) {
            null -> text.toString()
            else -> text.toString().filter { MaskCharacters.validCharacters().contains(it.toString()) }
        }

    /**
     * Only afterTextChanged acts, so reformatting runs once the edit is already in the buffer.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            applyMask()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    init {
        addTextChangedListener(textWatcher)
    }

    /**
     * Detaching the watcher stops the setText below from firing afterTextChanged again, which
     * would call applyMask recursively.
     */
    private fun setTextWithoutWatcher(text: String) {
        removeTextChangedListener(textWatcher)
        setText(text)
        addTextChangedListener(textWatcher)
    }

    fun applyMask() {
        val currentMask = mask

        if (currentMask != null) {
            // Keeps typed characters, skipping those that only repeat the mask's template at the same position
            val inputCharacters: List<Char> = text?.toList()
                ?.filterIndexed { index, char ->
                    MaskCharacters.validCharacters().contains(char.toString()) && !(index < currentMask.template.length && char == currentMask.template[index])
                } ?: listOf()

            val strippedInput = inputCharacters.joinToString("")

            // The i-th kept character fills the i-th input slot. Slots past the end of the input
            // get null and are cleared, and characters beyond the slot count are dropped. Example:
            // kept "07" with three input slots gives '0', '7', null.
            for (i in currentMask.inputSlotIndices.indices) {
                currentMask.slots[currentMask.inputSlotIndices[i]].fill(inputCharacters.getOrNull(i))
            }

            setTextWithoutWatcher(currentMask.formattedText)
        }
    }

    fun validate(
        errorMessage: String,
        emptyErrorMessage: String,
        textInputLayout: TextInputLayout
    ): Boolean {
        return when (mask) {
            null -> TextInputLayoutValidationUtils.validate(
                textInputLayout,
                errorMessage,
                emptyErrorMessage,
                TextInputLayoutValidationUtils::validateMobile
            )

            else -> {
                // Any editable slot still empty gives the empty message, even when other slots are
                // filled. Only a complete mask goes on to PhoneNumberValidator.
                if (mask?.slots?.any { field -> field.isEditable && field.value == null } == true) {
                    textInputLayout.error = emptyErrorMessage
                    false
                } else {
                    val rawMobile = rawNumber
                    val isValid = PhoneNumberValidator().isValid(rawMobile)
                    textInputLayout.error = if (isValid) null else errorMessage
                    isValid
                }
            }
        }
    }

    /**
     * While masked, any caret move away from mask.cursorPosition is forced back by setSelection.
     * That re-enters this method with a matching start, which then reaches super. Range selections
     * collapse, because selStart is passed as both ends.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val currentMask = mask
        if (currentMask != null) {
            if (text != null && selStart != currentMask.cursorPosition) {
                setSelection(currentMask.cursorPosition, currentMask.cursorPosition)
            } else {
                super.onSelectionChanged(selStart, selStart)
            }
        } else {
            super.onSelectionChanged(selStart, selStart)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    /**
     * Shows whatever the new mask's slots currently hold, or clears the field when it is null. The
     * watcher is bypassed so applyMask does not run.
     */
    fun setMask(newMask: PhoneMask?) {
        mask = newMask
        if (newMask == null) {
            setTextWithoutWatcher("")
        } else {
            setTextWithoutWatcher(newMask.formattedText)
        }
    }
}
