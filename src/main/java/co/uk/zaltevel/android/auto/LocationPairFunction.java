package co.uk.zaltevel.android.auto;

import android.location.Location;

import api.model.response.ZonesResponse;

import kotlin.Pair;

import rx.functions.Func2;

// Combines a zones response and a location into a pair of zones and location
public final class LocationPairFunction implements Func2 {
    public static final LocationPairFunction INSTANCE = new LocationPairFunction();

    private LocationPairFunction() {
    }

    /**
     * The first argument must be the zones response and the second the location. Other types fail
     * the casts.
     */
    @Override
    public final Object call(Object t1, Object t2) {
        ZonesResponse response = (ZonesResponse) t1;
        Location location = (Location) t2;

        return new Pair<>(response.getZones(), location);
    }
}
