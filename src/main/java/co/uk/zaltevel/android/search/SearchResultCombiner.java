/*
 * Packs a finished list of search results into a SearchHolder that also carries the query text and
 * the current position. The results go into the holder's recent-results list, optionally after a
 * "nearby" header row; the holder's third constructor argument is passed as null.
 */
package co.uk.zaltevel.android.search;

import android.content.Context;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.pojos.SearchObject;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public final class SearchResultCombiner implements Func1<List<SearchObject>, SearchHolder> {

    public final String searchString;
    public final LatLng currentLatLng;
    public final boolean showNearbyHeader;
    public final Context context;

    public SearchResultCombiner(String searchString,
                                LatLng currentLatLng,
                                boolean showNearbyHeader,
                                Context context) {
        this.searchString = searchString;
        this.currentLatLng = currentLatLng;
        this.showNearbyHeader = showNearbyHeader;
        this.context = context;
    }

    @Override
    public final SearchHolder call(List<SearchObject> searchObjects) {
        SearchHolder searchHolder = new SearchHolder(searchString, currentLatLng, null);
        // A new list is created on every call, so one call's header and results never mix with an
        // earlier holder's.
        searchHolder.setRecentResults(new ArrayList<>());
        // The header goes in before the results: with the flag set and three results, the list
        // holds four entries and the header is at index 0.
        if (showNearbyHeader) {
            searchHolder.getRecentResults()
                    .add(new SearchObject(context.getString(R.string.search_nearby), SearchObject.SearchType.HEADER));
        }
        searchHolder.getRecentResults().addAll(searchObjects);
        return searchHolder;
    }
}
