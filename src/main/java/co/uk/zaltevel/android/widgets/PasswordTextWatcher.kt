package co.uk.zaltevel.android.widgets

import android.text.Editable
import android.text.TextWatcher

/**
 * Simple watcher for the password inside the [PasswordCompletionView] that updates its
 * criteria and clears the input error on every change.
 *
 * It is expected that the instance holds a reference to [PasswordCompletionView] that
 * the text change is notified to.
 */
internal class PasswordTextWatcher(private val passwordView: PasswordCompletionView) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Runs after every edit, including one that empties the field. The criteria are re-checked
     * against the whole text before the two calls on passwordInputLayout.
     */
    override fun afterTextChanged(editable: Editable) {
        PasswordCompletionView.updateCriteria(passwordView, editable.toString())
        PasswordCompletionView.getPasswordInputLayout(passwordView).error = null
        PasswordCompletionView.getPasswordInputLayout(passwordView).isErrorEnabled = false
    }
}
