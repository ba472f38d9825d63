package com.welrolix.convesationui.structure.providers

/**
 * Gives the chat input its autocomplete suggestions: answers from the storage when the phrase was
 * asked before, otherwise from the source, storing what the source found.
 */
class AutocompleteProvider(private val source: AutocompleteSource,
                           private val storage: Storage = InMemorySuggestionStorage()) {

    /**
     * While paused (the input lost focus, the chat is paused), the input asks for no suggestions.
     */
    var paused: Boolean = false

    fun produce(phrase: String, onReady: (AutocompleteResult) -> Unit) {
        storage.get(phrase)?.let {
            onReady(AutocompleteResult(phrase, it))
            return
        }

        source.produce(phrase) { result ->
            result.data?.let { storage.store(result.query, it) }
            onReady(result)
        }
    }

    fun clear() {
        storage.clear()
    }
}
