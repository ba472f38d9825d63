package co.uk.zaltevel.android.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Each call to a() recomputes which zones are visible.
 */
public final class MapCameraListener implements GoogleMap.b {
    public final ChargingMapFragment.MapEventHost owner;

    public MapCameraListener(ChargingMapFragment.MapEventHost owner) {
        this.owner = owner;
    }

    @Override
    public final void a() {
        this.owner.fragment.updateZoneVisibility();
    }
}
