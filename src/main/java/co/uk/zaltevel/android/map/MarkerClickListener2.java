package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;

public final class MarkerClickListener2 implements GoogleMap.OnPolygonClickListener {
    public final MapEventHost fragment;

    public MarkerClickListener2(MapEventHost mapEventHost) {
        this.fragment = mapEventHost;
    }

    /**
     * Hands the clicked polygon straight to the host; the listener keeps no state of its own.
     */
    @Override
    public final void onPolygonClick(Polygon marker) {
        this.fragment.onPolygonClick(marker);
    }
}
