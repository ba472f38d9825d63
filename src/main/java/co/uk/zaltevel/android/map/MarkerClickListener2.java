package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;

import com.google.android.gms.maps.GoogleMap;

public final class MarkerClickListener2 implements GoogleMap.g_2 {
    public final MapEventHost fragment;

    public MarkerClickListener2(MapEventHost mapEventHost) {
        this.fragment = mapEventHost;
    }

    /**
     * Hands the clicked marker straight to the host; the listener keeps no state of its own.
     */
    @Override
    public final void a(com.google.android.gms.maps.model.i_2 marker) {
        this.fragment.onMarkerClicked(marker);
    }
}
