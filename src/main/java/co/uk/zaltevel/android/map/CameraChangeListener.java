/*
 * Camera idle callback that forwards to the static ChargingMapFragment.onCameraZoomChanged,
 * passing the fragment held by the MapEventHost; it keeps no state of its own.
 */
package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;

import com.google.android.gms.maps.GoogleMap;

public final class CameraChangeListener implements GoogleMap.OnCameraIdleListener {
    public final MapEventHost fragment;

    public CameraChangeListener(MapEventHost mapEventHost) {
        this.fragment = mapEventHost;
    }

    @Override
    public final void onCameraIdle() {
        ChargingMapFragment.onCameraZoomChanged(this.fragment.fragment);
    }
}
