/*
 * Builds a zone search request for the stored query with a fixed GB country code and returns its
 * observable. The caller picks the threads and subscribes, and each call makes a new request.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.content.Context;

import app.api.CreateParkingRequest;
import api.model.response.ZonesResponse;

import rx.Observable;

public class NearbyLocationsLoader {

    private Context context;
    private String query;

    public NearbyLocationsLoader(Context context, String query) {
        this.context = context;
        this.query = query;
    }

    public Observable<ZonesResponse> fetchLocations() {
        return new CreateParkingRequest(context, query, "GB", null, null, null, Integer.valueOf(1), null, true).execute();
    }
}
