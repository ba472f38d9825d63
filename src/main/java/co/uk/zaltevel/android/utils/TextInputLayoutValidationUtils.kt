/*
 * Extension functions that check text fields and put error messages on a Material TextInputLayout.
 * The nullable Editable checks only return a boolean and are meant to be passed as the lambda to
 * validate, which runs the check and then picks the empty-field message or the general message.
 * The password, PIN and repeat-password checks read the field themselves, set a string resource as
 * the error and request focus on failure. The error is only ever assigned here, so a passing check
 * leaves any earlier message in place.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.Patterns
import androidx.annotation.Keep
import co.uk.zaltevel.android.R
import com.google.android.material.textfield.TextInputLayout

class TextInputLayoutValidationUtils {
    @Keep
    companion object {
        fun TextInputLayout.validate(
            errorMessage: String,
            emptyErrorMessage: String? = null,
            validator: (Editable?) -> Boolean
        ): Boolean {
            // The validator runs before the emptiness test, so the return value is always its
            // result. For example, with an empty field and emptyErrorMessage "Required", the error
            // becomes "Required" and the return value is whatever the validator says about the
            // empty text.
            val isValid = validator(editText?.text)
            // An empty field takes precedence over the general message only when emptyErrorMessage
            // is given. Otherwise an empty field falls through to the isValid branch.
            if (emptyErrorMessage != null && editText?.text.isNullOrEmpty()) {
                error = emptyErrorMessage
            } else if (!isValid) {
                error = errorMessage
            }
            return isValid
        }

        /**
         * One InputValidator instance is shared by the email and name checks.
         */
        private val validatorRules = InputValidator()

        /**
         * Null or empty text returns false without calling the email rule.
         */
        fun Editable?.validateEmailField(): Boolean = if (this == null || this.isEmpty()) {
            false
        } else {
            val email = this.toString()
            validatorRules.isValidEmail(email)
        }

        /**
         * Unlike email and mobile, empty text is not short-circuited here; an empty string is
         * passed to isValidName.
         */
        fun Editable?.validateFirstName(): Boolean = if (this == null) {
            false
        } else {
            val firstName = this.toString()
            validatorRules.isValidName(firstName)
        }

        fun Editable?.validateLastName(): Boolean = if (this == null) {
            false
        } else {
            val lastName = this.toString()
            validatorRules.isValidName(lastName)
        }

        /**
         * matches() requires the whole string to fit Patterns.PHONE, not just a substring of it.
         */
        fun Editable?.validateMobile(): Boolean = if (this == null || this.isEmpty()) {
            false
        } else {
            val mobile = this.toString()
            Patterns.PHONE.matcher(mobile).matches()
        }

        fun TextInputLayout.validatePasswordOrPin(context: Context?, isPin: Boolean = false): Boolean {
            return if (isPin) {
                // A PIN is only checked for being non-empty; no length or character rules apply.
                if (editText?.text.toString().isEmpty()) {
                    this.error = context?.getString(R.string.missing_details_validate_invalid_enter_pin)
                    this.editText?.requestFocus()
                    false
                } else {
                    true
                }
            } else {
                if (editText?.text.toString().isEmpty()) {
                    this.error = context?.getString(R.string.missing_details_validate_invalid_enter_password)
                    this.editText?.requestFocus()
                    false
                } else {
                    val password = this.editText?.text.toString()
                    // Validate password against rules.
                    var validationError = 0
                    // Only the first three CharacterClass values, in declaration order, are
                    // checked.
                    val classesCount = 3
                    if (TextUtils.isEmpty(password)) {
                        validationError += 8
                    } else {
                        // A length below 8 adds 8 to the total. For example, "Ab1" has length 3
                        // and adds 8.
                        if (password.length < 8) {
                            validationError +=
                                8
                        }
                        // Ensure password has a character from each class
                        for (classType in PasswordValidator.CharacterClass.values().take(classesCount)) {
                            // Each checked class needs at least one matching character; a missing
                            // class adds that class's errorCode.
                            val hasClassMember = password.any { c -> classType.validate(c) }
                            if (!hasClassMember) {
                                validationError += classType.errorCode
                            }
                        }
                    }

                    // Any nonzero total gives the same message, formatted with 8, so which rule
                    // failed is not shown. A password of at least 8 characters with a member of
                    // each of the three classes totals 0 and passes.
                    if (validationError != 0) {
                        this.error = context?.getString(R.string.error_password_invalid, 8)
                        this.editText?.requestFocus()
                        false
                    } else {
                        true
                    }
                }
            }
        }

        fun TextInputLayout.validateRepeatPassword(password: String?, context: Context?): Boolean {
            // If either value is null or empty, this returns false without setting an error or
            // requesting focus.
            if (!password.isNullOrEmpty() && !editText?.text.isNullOrEmpty()) {
                if (password != editText?.text.toString()) {
                    this.error = context?.getString(R.string.missing_details_validate_confirm)
                    this.editText?.requestFocus()
                    return false
                }
            } else {
                return false
            }
            return true
        }
    }
}
