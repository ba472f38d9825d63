/*
 * Wraps a password field with a checklist of four criteria: length, uppercase, lowercase and
 * number. The validator returns a bit mask in which each set bit marks a failed criterion: 1
 * uppercase, 2 lowercase, 4 number and 8 length. applyCriterion turns one bit into a tick or a
 * bullet, a text color and an enabled state. The checklist appears when the field gains focus, and
 * on focus loss it hides only if no error is showing. validatePassword sets the error text and
 * colors failures as warnings, while updateCriteria refreshes the ticks without warning colors.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.PasswordValidator
import com.google.android.material.textfield.TextInputEditText

class PasswordCompletionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var passwordInputLayout: OurTextInputLayout
    private lateinit var passwordInputEditText: TextInputEditText
    private lateinit var mustHaveEnoughChars: TextView
    private lateinit var mustHaveUppercase: TextView
    private lateinit var mustHaveLowercase: TextView
    private lateinit var mustHaveNumber: TextView
    private val passwordValidator = PasswordValidator()
    private lateinit var passwordCriteria: LinearLayout

    init {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.password_completion, this, true)

        mustHaveEnoughChars = contentView.findViewById(R.id.mustHaveEnoughChars)
        mustHaveEnoughChars.text = buildCriteriaText(
            R.string.pr_have_at_least,
            R.string.pr_8_characters
        )
        mustHaveUppercase = contentView.findViewById(R.id.mustHaveUppercase)
        mustHaveUppercase.text = buildCriteriaText(
            R.string.pr_include_an,
            R.string.pr_uppercase_letter
        )
        mustHaveLowercase = contentView.findViewById(R.id.mustHaveLowercase)
        mustHaveLowercase.text = buildCriteriaText(
            R.string.pr_include_a,
            R.string.pr_lowercase_letter
        )
        mustHaveNumber = contentView.findViewById(R.id.mustHaveNumber)
        mustHaveNumber.text = buildCriteriaText(
            R.string.pr_include_a,
            R.string.pr_number
        )
        passwordInputLayout = contentView.findViewById(R.id.passwordInputLayout)
        passwordInputEditText = contentView.findViewById(R.id.passwordInputEditText)
        passwordCriteria = contentView.findViewById(R.id.passwordCriteria)
        passwordInputEditText.addTextChangedListener(PasswordTextWatcher(this))

        passwordInputEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChanged(v, hasFocus)
        }
    }

    /**
     * Joins the two strings and bolds only the second part. For example, a 10-character prefix and
     * a 6-character bold part give a bold span from 10 to 16.
     */
    private fun buildCriteriaText(prefixId: Int, boldId: Int): SpannableString {
        val retValue = context.getString(prefixId)
        val enoughChars = SpannableString(retValue + context.getString(boldId))
        enoughChars.setSpan(StyleSpan(Typeface.BOLD), retValue.length, enoughChars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return enoughChars
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        when {
            hasFocus -> passwordCriteria.visibility = View.VISIBLE
            // On focus loss the criteria stay visible unless the input layout shows no error.
            passwordInputLayout.error == null -> passwordCriteria.visibility = View.GONE
            else -> passwordCriteria.visibility = View.VISIBLE
        }
    }

    private fun applyCriterion(calculated: Int, flag: Int, view: TextView, errors: Boolean) {
        // In Kotlin, infix `and` binds tighter than `!=`, so this reads as (calculated and flag)
        // != flag, and the criterion passes when its bit is clear. For example, with calculated 5:
        // flag 8 gives 0, so length passes, while flag 4 gives 4, so number fails.
        val isGood = calculated and flag != flag
        view.setCompoundDrawablesWithIntrinsicBounds(
            when (isGood) {
                true -> R.drawable.ic_criteria_ticked
                false -> R.drawable.ic_criteria_bullet
            }, 0, 0, 0
        )

        // A failed criterion turns the warning color only when errors is true. Otherwise it keeps
        // the normal content color and just shows a bullet.
        when {
            isGood || !errors -> view.setTextColor(ContextCompat.getColor(context, R.color.primary_content))
            else -> view.setTextColor(ContextCompat.getColor(context, R.color.warning))
        }

        view.isEnabled = isGood
    }

    /**
     * Leading and trailing whitespace is dropped, which matches the text that validatePassword
     * checks.
     */
    fun getPassword(): String = passwordInputEditText.text.toString().trim()

    fun validatePassword(): Boolean {
        val password = passwordInputEditText.text!!.toString().trim()
        val criteria = passwordValidator.validatePassword(password)
        // An empty or all-whitespace password is reported as required before any criteria are
        // marked. Only a non-empty password that fails some criteria updates the checklist in
        // warning mode. A passing password returns true without changing the error or the
        // checklist.
        return when {
            TextUtils.isEmpty(password) -> {
                passwordInputLayout.error = context.getString(R.string.error_field_required)
                false
            }
            criteria != 0 -> {
                // 8 is passed as the format argument of the invalid-password message.
                passwordInputLayout.error = context.getString(
                    R.string.error_password_invalid,
                    8
                )
                applyCriterion(
                    criteria,
                    8,
                    mustHaveEnoughChars,
                    true
                )
                applyCriterion(
                    criteria,
                    1,
                    mustHaveUppercase,
                    true
                )
                applyCriterion(
                    criteria,
                    2,
                    mustHaveLowercase,
                    true
                )
                applyCriterion(criteria, 4, mustHaveNumber, true)
                // The checklist is forced visible so the marked failures can be seen even when the
                // field has no focus.
                passwordCriteria.visibility = View.VISIBLE
                false
            }
            else -> true
        }
    }

    companion object {

        /**
         * Exposes the private input layout to Java callers as a static method.
         */
        @JvmStatic
        fun getPasswordInputLayout(view: PasswordCompletionView): OurTextInputLayout {
            return view.passwordInputLayout
        }

        @JvmStatic
        fun updateCriteria(view: PasswordCompletionView, password: String) {
            val criteria = view.passwordValidator.validatePassword(password)
            view.applyCriterion(
                criteria,
                8,
                view.mustHaveEnoughChars,
                false
            )
            view.applyCriterion(
                criteria,
                1,
                view.mustHaveUppercase,
                false
            )
            view.applyCriterion(
                criteria,
                2,
                view.mustHaveLowercase,
                false
            )
            view.applyCriterion(
                criteria,
                4,
                view.mustHaveNumber,
                false
            )
        }
    }
}
