package co.uk.zaltevel.android.auto;

import android.location.Location;

import api.model.response.ZonesResponse;

import kotlin.Pair;

import r.o.g_2;

// Combines a zones response and a location into a pair of zones and location
public final class LocationPairFunction implements g_2 {
    public static final LocationPairFunction INSTANCE = new LocationPairFunction();

    private LocationPairFunction() {
    }

    /**
     * The first argument must be the zones response and the second the location. Other types fail
     * the casts.
     */
    @Override
    public final Object a(Object t1, Object t2) {
        ZonesResponse response = (ZonesResponse) t1;
        Location location = (Location) t2;

        return new Pair<>(response.getZones(), location);
    }
}
