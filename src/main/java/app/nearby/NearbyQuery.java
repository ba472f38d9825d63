/*
 * Requests search suggestions: the query text and the optional coordinates given to the
 * constructor go, after the current session access token, to ParkingApi.getSuggestions.
 */
package app.nearby;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.SuggestionsResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the suggestions for the current search text
public class NearbyQuery extends ApiSessionServiceBase<SuggestionsResponse> {
    // The search text
    private String query;

    /**
     * Latitude and longitude are boxed Doubles, so either may be null and is passed on as such.
     */
    private Double latitude;

    private Double longitude;

    public NearbyQuery(Context context, String query, Double latitude, Double longitude) {
        super(context);
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getSuggestions(SessionManager.getInstance(context).getAccessToken(), query, latitude, longitude);
    }
}
