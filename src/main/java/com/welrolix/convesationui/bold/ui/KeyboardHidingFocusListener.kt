/*
 * Hides the soft keyboard when the watched view gains focus, using the button's context; losing
 * focus does nothing.
 */
package com.welrolix.convesationui.bold.ui

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.welrolix.sdkcore.utils.hideKeyboard

internal class KeyboardHidingFocusListener(private val button: AppCompatButton) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            button.context?.let { hideKeyboard(it, view) }
        }
    }
}
