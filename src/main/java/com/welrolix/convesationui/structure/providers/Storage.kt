/*
 * Contract for caching lists of styled suggestion spans keyed by a phrase, with clear and
 * emptiness checks.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable

interface Storage {

    fun get(phrase: String) : List<Spannable>?
    fun store(phrase: String, suggestions: List<Spannable>)
    fun clear()
    fun isEmpty(): Boolean
}
