package co.uk.zaltevel.android.search

import android.content.SearchRecentSuggestionsProvider

/**
 * Keeps the recent search queries (one line each) that SearchRecentSuggestions saves under
 * AUTHORITY; SearchModel reads them back.
 */
class SearchSuggestionsProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "co.uk.zaltevel.android.search"
        const val MODE = DATABASE_MODE_QUERIES
    }
}
