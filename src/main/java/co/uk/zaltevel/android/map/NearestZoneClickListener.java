/*
 * Click handler that searches around the current camera target with a radius that reaches the
 * corner of the visible map. It then starts the loading indicator, requests results and closes the
 * bottom sheet.
 */
package co.uk.zaltevel.android.map;

import android.view.View;

import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;
import co.uk.zaltevel.android.model.DistanceUnit;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.SphericalUtil;

public final class NearestZoneClickListener implements View.OnClickListener {
    public final MapEventHost fragment;

    public NearestZoneClickListener(MapEventHost mapEventHost) {
        this.fragment = mapEventHost;
    }

    @Override
    public final void onClick(View view) {
        MapEventHost mapEventHost = this.fragment;
        LatLng latLng = mapEventHost.fragment.googleMap.getCameraPosition().target;
        MapSearchOptions mapSearchOptions = new MapSearchOptions(SearchType.LAT_LNG);
        mapSearchOptions.setCenter(latLng);
        // Distance in metres from the visible bounds corner to the camera target
        double distance = SphericalUtil.computeDistanceBetween(mapEventHost.fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.northeast, mapEventHost.fragment.googleMap.getCameraPosition().target);
        // Metres become km, then miles, rounded up: a converted 2.3 becomes 3, and a result of 0
        // is raised to 1 on the next line.
        int ceil = (int) Math.ceil(DistanceUnit.MILE.fromKm(distance / 1000.0d));
        mapSearchOptions.setRadiusMiles(ceil == 0 ? 1 : ceil);
        // Each search is capped at 100 results.
        mapSearchOptions.setLimit(100);
        mapSearchOptions.setEnabled(false);
        mapEventHost.fragment.loadingListener.onLoadingStarted(null);
        mapEventHost.fragment.fetchResults(mapSearchOptions);
        mapEventHost.fragment.hideBottomSheet();
    }
}
