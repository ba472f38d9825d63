/*
 * Forwards each camera move to the host fragment's updateZoneVisibility through the
 * ChargingMapFragment.MapEventHost given at construction, so the method runs repeatedly while the
 * camera is moving.
 */
package co.uk.zaltevel.android.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Each camera move recomputes which zones are visible.
 */
public final class MapCameraListener implements GoogleMap.OnCameraMoveListener {
    public final ChargingMapFragment.MapEventHost owner;

    public MapCameraListener(ChargingMapFragment.MapEventHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onCameraMove() {
        this.owner.fragment.updateZoneVisibility();
    }
}
