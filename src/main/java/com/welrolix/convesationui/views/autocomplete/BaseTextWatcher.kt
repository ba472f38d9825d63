package com.welrolix.convesationui.views.autocomplete

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher with every callback a no-op, so a watcher overrides only what it needs.
 */
abstract class BaseTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {}
}
