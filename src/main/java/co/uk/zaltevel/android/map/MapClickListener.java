/*
 * Map tap callback that hides the host fragment's bottom sheet. The tapped coordinates are
 * ignored, so every delivered map tap closes it.
 */
package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class MapClickListener implements GoogleMap.OnMapClickListener {
    public final MapEventHost fragment;

    public MapClickListener(MapEventHost mapEventHost) {
        this.fragment = mapEventHost;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        this.fragment.fragment.hideBottomSheet();
    }
}
