/*
 * Adapts the map's polyline-click callback to the ChargingMapFragment.MapEventHost given at
 * construction, which receives each click unchanged.
 */
package co.uk.zaltevel.android.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

/**
 * Passes the clicked polyline straight to the host's onPolylineClick.
 */
public final class InfoWindowClickListener implements GoogleMap.OnPolylineClickListener {
    public final ChargingMapFragment.MapEventHost owner;

    public InfoWindowClickListener(ChargingMapFragment.MapEventHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onPolylineClick(Polyline it) {
        this.owner.onPolylineClick(it);
    }
}
