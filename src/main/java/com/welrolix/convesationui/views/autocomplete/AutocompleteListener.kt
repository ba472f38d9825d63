package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.ErrorListener

/**
 * AutocompleteListener
 *
 * Listening to the user's inputs of problem popup.
 * - onSelection - fetch an user selection.
 */
interface AutocompleteListener: ErrorListener{
    /**
     * Receives the chosen suggestion with its styling spans kept.
     */
    fun onSelection(selected: Spannable)
}
