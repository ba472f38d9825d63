/*
 * Declares a source that produces an AutocompleteResult for a phrase through a callback.
 */
package com.welrolix.convesationui.structure.providers

interface AutocompleteSource {

    fun produce(phrase: String, onReady: (AutocompleteResult) -> Unit)
}
