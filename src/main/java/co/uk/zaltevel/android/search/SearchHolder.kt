/*
 * Groups a search term, the current map position and an optional, replaceable list of recent
 * results.
 */
package co.uk.zaltevel.android.search

import co.uk.zaltevel.android.pojos.SearchObject
import com.google.android.gms.maps.model.LatLng

data class SearchHolder(
    val searchTerm: String,
    val currentLocation: LatLng,
    var recentResults: ArrayList<SearchObject>?
)
