/*
 * Bundles a clicked search result with its list position and the total result count.
 */
package co.uk.zaltevel.android.search

import co.uk.zaltevel.android.pojos.SearchObject

data class AutoCompleteResultClickedDetails(
        val searchObject: SearchObject, val resultPosition: Int, val numResults: Int)
