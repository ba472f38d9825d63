/*
 * Handles marker taps on the charging map for a ChargingMapFragment.MapEventHost, choosing what to
 * do from the marker's tag. A ParkingZone tag highlights the matching GeoJSON zone features and
 * opens the zone details. An EvChargingStation tag places a new EvChargingFragment in the bottom
 * sheet holder and shows the marker as selected. Every path returns true, so the map never runs
 * its default marker-click behaviour.
 */
package co.uk.zaltevel.android.map;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.pojos.EvChargingStation;
import co.uk.zaltevel.android.widgets.TextBanner;

import app.account.model.ParkingZone;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.google.maps.android.data.geojson.GeoJsonFeature;

import java.util.ArrayList;

public final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    public final ChargingMapFragment.MapEventHost owner;

    public MarkerClickListener(ChargingMapFragment.MapEventHost owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        ChargingMapFragment fragment = this.owner.fragment;
        // Markers only react once the map is zoomed in far enough
        if (fragment.googleMap.getCameraPosition().zoom <= 8.5f) {
            return true;
        }
        Object metadata = marker.getTag();
        if (metadata instanceof ParkingZone) {
            ParkingZone tag = (ParkingZone) metadata;
            ArrayList<GeoJsonFeature> selectedLayerFeatures = new ArrayList<>();
            for (GeoJsonFeature feature : this.owner.fragment.zonesLayer.getFeatures()) {
                // A feature matches when its "zoneid" property equals the zone id as a string, so
                // id 1234 matches "1234"; features without the property are skipped.
                String zoneId = feature.getProperty("zoneid");
                if (zoneId != null && zoneId.equals(String.valueOf(tag.getZoneId()))) {
                    selectedLayerFeatures.add(feature);
                }
            }
            ChargingMapFragment.highlightZones(this.owner.fragment, selectedLayerFeatures);
            // A visible location banner is recorded as closed once a zone is picked.
            if (((TextBanner) this.owner.fragment.getView().findViewById(R.id.fragment_cl_map_textbanner)).getVisibility() == View.VISIBLE) {
                this.owner.fragment.locationHelper.editor.putBoolean("MapLocationBannerClosed", true).commit();
                this.owner.fragment.locationHelper.editor.commit();
            }
            this.owner.fragment.showZoneDetails(tag, marker, Boolean.TRUE);
            return true;
        } else if (!(metadata instanceof EvChargingStation)) {
            return true;
        } else {
            EvChargingStation station = (EvChargingStation) metadata;
            // The station, bottom sheet and ULEZ flag are set before the transaction commits,
            // because the fragment reads them when it creates its view. setBottomSheet also
            // collapses the sheet with zero peek until the new view is laid out.
            EvChargingFragment bottom = new EvChargingFragment();
            bottom.setStation(station);
            bottom.setBottomSheet(this.owner.fragment.bottomSheetBehavior);
            bottom.setShowUlezButton(ChargingMapFragment.isInsideUlez(this.owner.fragment, station.getLatLng()));
            FragmentTransaction transaction = this.owner.fragment.getChildFragmentManager().beginTransaction();
            // replace removes any fragment already in the holder, so a new selection takes the
            // place of the previous info view.
            transaction.replace(R.id.bottom_sheet_holder, bottom, BaseMapInfoFragment.class.getSimpleName());
            transaction.commit();
            this.owner.fragment.analytics.track("ev_charging_info_window_opened", null);
            ChargingMapFragment mapFragment = this.owner.fragment;
            mapFragment.showSelectedMarker(marker, mapFragment.chargingPointSelectedPin);
            return true;
        }
    }
}
