/*
 * Provides a marker-click listener, shared through its single static instance, that consumes every
 * marker click.
 */
package co.uk.zaltevel.android.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MarkerClickConsumer implements GoogleMap.OnMarkerClickListener {
    public static final MarkerClickConsumer instance = new MarkerClickConsumer();

    private MarkerClickConsumer() {
    }

    /**
     * Returning true tells the map the click is handled, so its default marker-click behaviour of
     * centring and opening an info window does not run.
     */
    @Override
    public final boolean onMarkerClick(Marker it) {
        MapFragment.Companion companion = MapFragment.Companion;
        return true;
    }
}
