package co.uk.zaltevel.android.search

import android.app.SearchManager
import android.content.Context
import android.net.Uri
import app.account.model.ParkingZone
import app.api.CreateParkingRequest
import app.nearby.NearbyQuery
import co.uk.zaltevel.android.pojos.SearchObject
import com.google.android.gms.maps.model.LatLng
import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField
import rx.Observable

/**
 * Where the search screens get their results: recent searches kept by SearchSuggestionsProvider,
 * place suggestions and zones from the parking service.
 */
class SearchModel {

    /**
     * Recent searches whose text contains searchTerm (all of them for an empty term), newest first,
     * after the "search nearby" header when showNearbyHeader is set.
     */
    fun getRecentResults(context: Context, searchTerm: String, currentLocation: LatLng, showNearbyHeader: Boolean): Observable<SearchHolder> {
        return Observable.fromCallable { readRecentSearches(context, searchTerm) }
            .map(SearchResultCombiner(searchTerm, currentLocation, showNearbyHeader, context))
    }

    /** Place suggestions for searchTerm around currentLocation. */
    fun getAutocompleteResults(context: Context, searchTerm: String, currentLocation: LatLng): Observable<ArrayList<SearchObject>> {
        return NearbyQuery(context, searchTerm, currentLocation.latitude, currentLocation.longitude)
            .execute()
            .flatMap(SuggestionsResponseMapper(context))
            .map { ArrayList(it) }
    }

    /** Zones matching searchTerm, around currentLocation when one is given. */
    fun searchZones(context: Context, searchTerm: String, radius: Int, currentLocation: LatLng?): Observable<ArrayList<ParkingZone>> {
        return CreateParkingRequest(context, searchTerm, "GB", null, currentLocation?.latitude, currentLocation?.longitude, radius, null, true)
            .execute()
            .flatMap(ZoneResponseMapper(context))
            .map { ArrayList(it) }
    }

    private fun readRecentSearches(context: Context, searchTerm: String): List<SearchObject> {
        val results = ArrayList<SearchObject>()
        val uri = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)
        context.contentResolver.query(uri, null, null, arrayOf(searchTerm), null)?.use { cursor ->
            val column = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)
            while (cursor.moveToNext()) {
                results.add(toSearchObject(cursor.getString(column)))
            }
        }
        return results
    }

    /**
     * Saved zones read "number/'/'name/'/'location", saved places "text|||lat|lng///type" (the type
     * only when known); anything else is a plain search text.
     */
    private fun toSearchObject(query: String): SearchObject {
        if (query.contains(ZONE_SEPARATOR)) {
            val parts = query.split(ZONE_SEPARATOR)
            return SearchObject(parts.getOrNull(1), SearchObject.SearchType.RECENT_ZONE).apply {
                zoneNumber = parts[0]
                locationText = parts.getOrNull(2)
            }
        }
        if (query.contains(PLACE_SEPARATOR)) {
            val text = query.substringBefore(PLACE_SEPARATOR)
            val position = query.substringAfter(PLACE_SEPARATOR).substringBefore(TYPE_SEPARATOR).split("|")
            val type = if (query.contains(TYPE_SEPARATOR)) AddressField.valueOf(query.substringAfter(TYPE_SEPARATOR)) else null
            return SearchObject(text, null, LatLng(position[0].toDouble(), position[1].toDouble()), type).apply {
                searchType = SearchObject.SearchType.AUTO_COMPLETE_IN_RECENT
            }
        }
        return SearchObject(query, SearchObject.SearchType.ITEM)
    }

    companion object {
        /** Shorter terms are matched against recent searches only. */
        const val NUM_CHARS_BEFORE_AUTOCOMPLETE = 3

        private const val ZONE_SEPARATOR = "/'/'"
        private const val PLACE_SEPARATOR = "|||"
        private const val TYPE_SEPARATOR = "///"
    }
}
