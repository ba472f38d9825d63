/*
 * Holds the MapFragment passed in at construction while implementing the map's GoogleMap.e
 * interface.
 */
package co.uk.zaltevel.android.googlemap;

import com.google.android.gms.maps.GoogleMap;

public final class MapFragmentListener implements GoogleMap.e {
    public final MapFragment mapFragment;

    public MapFragmentListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }
}
