/*
 * Shows parking zones and EV charging stations on a map, fetches both around a search centre, and
 * keeps markers, GeoJSON zone outlines, a ULEZ layer and a bottom-sheet detail panel in step with
 * the camera. Setup runs in onActivityCreated, which wires views and managers and then asks for
 * the map; MapEventHost.onMapReady styles the map, installs listeners and replays any search made
 * before the map existed. Searches go through fetchResults, whose zone and station callbacks fill
 * one shared MapBoundsCalculator and redraw it with renderZones, which clears the map and rebuilds
 * the zone, ULEZ and station overlays. Selection state is reset on each redraw, and
 * cancelPendingRequests ends the loading UI and drops in-flight requests.
 */
package co.uk.zaltevel.android.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.callbacks.StringCallback;
import co.uk.zaltevel.android.dialogs.EvConnectorFilterDialog;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.model.ChargerConnector;
import co.uk.zaltevel.android.listeners.LoadingListener;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.EvConnectorManager;
import co.uk.zaltevel.android.managers.UlezManager;
import co.uk.zaltevel.android.performance.PageLoadTrace;
import co.uk.zaltevel.android.pojos.EvChargingStation;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.EvConnectorLabelBuilder;
import co.uk.zaltevel.android.utils.MapUtils;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.widgets.TextBanner;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.HashMap;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField;
import evcharging.api.client.models.stations.ChargingStationsResponse;
import evcharging.api.client.requests.EvRequest;
import evcharging.api.client.requests.stations.ChargingStationsRequest;
import evcharging.api.client.utils.RxErrors;
import api.model.response.ZonesResponse;
import app.account.model.ParkingZone;
import app.api.CreateParkingRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import co.uk.zaltevel.android.utils.ConnectionUtils;
import kotlin.Unit;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most logic is instance methods, but several helpers are static and take the fragment as a
 * parameter so that the listener classes built in onMapReady can call them with the fragment they
 * hold.
 */
public class ChargingMapFragment extends Fragment {

    private static final String TAG = ChargingMapFragment.class.getSimpleName();
    /**
     * Search radius in miles used when centring on the user's stored location.
     */
    private static final int REFRESH_RADIUS_DEFAULT = 5;
    /**
     * Zoom below which the map counts as zoomed out: the overlay message appears, markers are not
     * drawn and requests are cancelled. It is also the fallback zoom in zoomForRadius and for wide
     * results in animateToResults.
     */
    private static final float UNDEFINED_ZOOM = 8.5F;
    /**
     * Only used as CLUSTER_ZOOM_LEVEL + 2.5, giving the 10.5 cut-off in animateToResults.
     */
    private static final long CLUSTER_ZOOM_LEVEL = 8L;
    /**
     * Marks a result count as not yet received, so showNoResultsToast stays quiet until that fetch
     * has answered.
     */
    private static final int UNINITIALISED_RESULT_COUNT = -1;

    protected GoogleMap googleMap;
    CompositeEventTracker analytics;
    AppPreferences locationHelper;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Empty anonymous subclass whose only use is to carry a reference to this fragment into
     * LocationUpdateListener.
     */
    private LocationUpdateHost locationListener = new LocationUpdateHost() {};

    /** Hands the fragment to LocationUpdateListener. */
    class LocationUpdateHost {
        final ChargingMapFragment fragment = ChargingMapFragment.this;
    }

    private SupportMapFragment mapFragment;
    private ProgressBar progressBar;
    View searchThisAreaButton;
    TextView searchThisAreaText;
    FloatingActionButton myLocationButton;
    private View mapButtons;
    /**
     * Set to true just before a programmatic camera move in animateToResults and cleared again in
     * onCameraZoomChanged.
     */
    boolean cameraMoving;
    /**
     * Set while the camera is below UNDEFINED_ZOOM; renderZones draws no markers or zone shapes
     * while it is true, and onCameraZoomChanged redraws the last result once the user zooms back
     * in.
     */
    private boolean wasZoomedOut;
    /**
     * Map view size in pixels, read once in onMapReady and passed to MapUtils.calculateZoomLevel
     * when fitting result bounds.
     */
    private int mapWidth;
    private int mapHeight;
    private MapEventHost mapReadyCallback = new MapEventHost();

    /** Sets the map up and takes its camera, click and shape taps for the fragment. */
    final class MapEventHost implements OnMapReadyCallback {
        final ChargingMapFragment fragment = ChargingMapFragment.this;

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The pin icons must exist before anything is rendered, because renderZones and
            // zoneMarkerIcon read these fields directly.
            ChargingMapFragment.this.googleMap = googleMap;
            busyPin = createIcon(R.drawable.ic_pin_busy);
            moderatePin = createIcon(R.drawable.ic_pin_moderate);
            quietPin = createIcon(R.drawable.ic_pin_quiet);
            unknownPin = createIcon(R.drawable.ic_pin_unknown);
            chargingPointPin = createIcon(R.drawable.ic_pin_charging_point);
            chargingPointSelectedPin = createIcon(R.drawable.ic_pin_charging_point_selected);
            selectedPin = createIcon(R.drawable.ic_pin_selected);

            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));

            UiSettings settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMapToolbarEnabled(false);
            settings.setCompassEnabled(true);
            settings.setAllGesturesEnabled(true);
            settings.setMyLocationButtonEnabled(false);

            // Each listener receives this host, which exposes the fragment through its fragment
            // field.
            googleMap.setOnCameraMoveStartedListener(new CameraIdleListener(this, googleMap));
            googleMap.setOnCameraMoveListener(new MapCameraListener(this));
            googleMap.setOnCameraIdleListener(new CameraChangeListener(this));
            googleMap.setOnMapClickListener(new MapClickListener(this));
            googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
            googleMap.setOnPolygonClickListener(new MarkerClickListener2(this));
            googleMap.setOnPolylineClickListener(new InfoWindowClickListener(this));

            // A 30dp bottom padding, converted to pixels for the current screen density, shifts
            // the map's centre and controls up.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics());
            googleMap.setPadding(0, 0, 0, padding);

            // Size is taken from the map's own view so that zoom fitting in animateToResults
            // matches the visible area.
            View mapView = mapFragment.requireView();
            mapWidth = mapView.getWidth();
            mapHeight = mapView.getHeight();

            // Start at the default location
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PaymentDefaults.helper.getDefaultLocation(), 5.0F));

            requestUserLocation(ChargingMapFragment.this);

            // Handle any pending requests
            if (pendingCameraRequest != null) {
                ChargingMapFragment.this.moveCamera(pendingCameraRequest);
                pendingCameraRequest = null;
            } else if (searchResult != null) {
                ChargingMapFragment.this.showResults(searchResult, false);
                // A stored result with no stations gets a station fetch, but only when the
                // connector filter feature is on.
                if (evFilterManager.shouldShowConnectorFilter() && searchResult.getChargingStations().isEmpty()) {
                    ChargingMapFragment.this.fetchEvStations(searchResult, false);
                }
            } else {
                ChargingMapFragment.this.moveToCurrentLocation();
            }

            searchThisAreaButton.setOnClickListener(new NearestZoneClickListener(this));
        }

        /**
         * Renders a drawable resource into an ARGB bitmap at its intrinsic size, because map
         * markers take a BitmapDescriptor rather than a Drawable.
         */
        private BitmapDescriptor createIcon(int icon) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        /**
         * Exactly one of polygon or polyline is expected to be non-null. Every feature sharing the
         * tapped shape's zoneid is highlighted together, so a zone drawn from several shapes
         * lights up as a whole.
         */
        private void handleZoneTap(Polygon polygon, Polyline polyline) {
            String zoneId;
            if (polygon != null) {
                zoneId = zonesLayer.getFeature(polygon).getProperty("zoneid");
            } else {
                zoneId = zonesLayer.getFeature(polyline).getProperty("zoneid");
            }
            ArrayList<GeoJsonFeature> list = new ArrayList<>();
            for (GeoJsonFeature feature : zonesLayer.getFeatures()) {
                // The zoneid property was written into every zone feature by renderZones, so each
                // feature in zonesLayer carries one.
                if (feature.getProperty("zoneid").equals(zoneId)) {
                    list.add(feature);
                }
            }

            highlightZones(ChargingMapFragment.this, list);

            // Find zone
            ParkingZone tempZone = null;
            // Zone ids are compared as strings because the GeoJSON property and the ParkingZone id
            // have different types.
            for (ParkingZone zone : searchResult.getZones()) {
                if (zoneId != null && zone.getZoneId().toString().equals(zoneId)) {
                    tempZone = zone;
                    break;
                }
            }

            final ParkingZone markerZone = tempZone;
            if (markerZone != null) {
                // The marker can be null when the zone had no coordinates; showZoneDetails then
                // opens the panel without moving the highlight.
                Marker zoneMarker = zoneMarkers.get(markerZone.getZoneId());
                showZoneDetails(markerZone, zoneMarker, false);
            }
        }

        /**
         * ULEZ polygons are checked first; a polygon belonging to neither layer is ignored.
         */
        public void onPolygonClick(Polygon polygon) {
            if (ulezLayer == null || ulezLayer.getFeature(polygon) == null) {
                if (zonesLayer != null && zonesLayer.getFeature(polygon) != null) {
                    handleZoneTap(polygon, null);
                }
                return;
            }

            Activity activity = getActivity();
            // The dialog is only shown while the activity is alive, and the analytics event is
            // tracked only when it is.
            if (activity != null && !activity.isFinishing()) {
                new UlezInfoDialog(activity, getString(R.string.ulez_polygon_info)).show();
                analytics.track("select_ulez_polygon", null);
            }
        }

        public void onPolylineClick(Polyline polyline) {
            // Lines from the ULEZ layer or elsewhere are ignored; only zone outlines open zone
            // details.
            if (zonesLayer == null || zonesLayer.getFeature(polyline) == null) {
                return;
            }

            handleZoneTap(null, polyline);
        }
    }
    private BitmapDescriptor chargingPointPin;
    BitmapDescriptor chargingPointSelectedPin;
    private BitmapDescriptor quietPin, moderatePin, busyPin, unknownPin, selectedPin;
    /**
     * The zone features currently drawn in their active style, or null when nothing is
     * highlighted; styleZoneFeatures restores them and clears this field.
     */
    private ArrayList<GeoJsonFeature> pendingFeatures;
    /**
     * highlightMarker is one reusable marker drawn over the selection; previousHighlightMarker is
     * the original marker hidden under it. Both are nulled in renderZones because
     * googleMap.clear() removes them.
     */
    private Marker highlightMarker, previousHighlightMarker;
    /**
     * The latest result shown on the map, reused when zooming back in, when filters change and
     * when the map becomes ready.
     */
    private MapBoundsCalculator searchResult;
    private Subscription searchSubscription;
    private Subscription evSubscription;
    private RemoteConfig remoteConfig;
    private EvConnectorManager evFilterManager;
    private EvConnectorFilterDialog filtersDialog;
    private EvConnectorLabelBuilder stationConverter;
    private UlezManager ulezManager;
    /**
     * Zone markers keyed by zone id so list taps and shape taps can find the marker for a zone.
     */
    private HashMap<Integer, Marker> zoneMarkers = new HashMap<>();
    private ArrayList<Marker> evMarkers = new ArrayList<>();
    private ArrayList<ParkingZone> zones = new ArrayList<>();
    private MapUtils mapUtils;
    /**
     * Start shows the progress bar and the search-this-area button and hides its text; finish does
     * the reverse. Both do nothing until progressBar has been found in onActivityCreated.
     */
    LoadingListener loadingListener = new LoadingListener() {
        @Override
        public void onLoadingFinished() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                if (searchThisAreaButton != null) {
                    searchThisAreaButton.setVisibility(View.GONE);
                    searchThisAreaText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String loadingMessage) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                searchThisAreaButton.setVisibility(View.VISIBLE);
                searchThisAreaText.setVisibility(View.GONE);
            }
        }
    };
    private MapSearchOptions pendingCameraRequest;
    GeoJsonLayer zonesLayer;
    private GeoJsonLayer ulezLayer;
    private PageLoadTrace screenTracker;
    private float kmlZoomThreshold = 16f;
    private int evResultCount = UNINITIALISED_RESULT_COUNT;
    private int zoneResultCount = UNINITIALISED_RESULT_COUNT;
    private FloatingActionButton evFiltersButton;
    private View mapViewListButton;
    /**
     * Called by the filter dialog: a null tag means the filter was cleared, so stations are
     * dropped and the result redrawn; any other tag fetches stations again with disableLoading
     * true so the station callback ends the loading state it starts here.
     */
    private StringCallback filterListener = new StringCallback() {
        @Override
        public void showMessage(String tag) {
            if (searchResult != null) {
                if (tag == null) {
                    searchResult.clearChargingStations();
                    renderZones(searchResult);
                } else {
                    loadingListener.onLoadingStarted(null);
                    fetchEvStations(searchResult, true);
                }
            }
            // The button icon is refreshed even when there is no result to redraw.
            updateFilterIcon();
        }
    };
    private View zoomInMessage;

    /**
     * Replaces any existing ULEZ layer with a fresh one built from the manager's JSON, styled with
     * a translucent fill, red stroke and 3dp outline. It does nothing before the map is ready or
     * while no ULEZ data is loaded.
     */
    private void drawUlezPolygons() {
        if (googleMap == null || ulezManager.getUlezJson() == null) {
            return;
        }

        try {
            if (ulezLayer != null) {
                ulezLayer.removeLayerFromMap();
            }
            ulezLayer = new GeoJsonLayer(googleMap, ulezManager.getUlezJson());
            GeoJsonPolygonStyle options = ulezLayer.getDefaultPolygonStyle();
            Resources resources = getResources();
            options.setFillColor(ResourcesCompat.getColor(resources, R.color.ulez_polygon, null));
            options.setStrokeColor(ResourcesCompat.getColor(resources, R.color.error_text_red, null));
            options.setStrokeWidth(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3.0f, resources.getDisplayMetrics()));
            ulezLayer.addLayerToMap();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the whole map and rebuilds it from the given result: ULEZ polygons, zone markers,
     * zone outlines and station markers. Because clear() removes every marker, all selection
     * references and marker collections are reset here first.
     */
    private void renderZones(MapBoundsCalculator response) {
        googleMap.clear();
        if (zonesLayer != null) {
            zonesLayer.removeLayerFromMap();
        }
        JSONObject geoJsonObject = new JSONObject();
        JSONArray geoJsonFeatures = new JSONArray();
        pendingFeatures = null;
        highlightMarker = null;
        previousHighlightMarker = null;
        zoneMarkers = new HashMap<>();
        evMarkers = new ArrayList<>();

        // ULEZ is redrawn right after clear() because the clear removed its polygons.
        drawUlezPolygons();

        try {
            geoJsonObject.put("type", "FeatureCollection");
            geoJsonObject.put("features", geoJsonFeatures);
        } catch (JSONException e) {
            // Empty object
        }
        // When zoomed out past UNDEFINED_ZOOM nothing but ULEZ is drawn, although the toast check
        // and trace stop below still run.
        if (response != null && !wasZoomedOut) {
            // Add any zones via geo-json
            if (response.getZones() != null) {
                // Kept for the list dialog opened by onListClicked.
                zones = response.getZones();

                for (ParkingZone zone : response.getZones()) {
                    if (zone.getLatitude() != null && zone.getLongitude() != null) {
                        // Calculate pin color
                        MarkerOptions marker = new MarkerOptions();
                        marker.icon(zoneMarkerIcon(zone, false));

                        // Set marker parameters: position
                        marker.position(new LatLng(zone.getLatitude(), zone.getLongitude()));

                        // Anchors the bottom centre of the pin image on the zone's position.
                        marker.anchor(0.5f, 1f);

                        Marker zoneMarker = googleMap.addMarker(marker);
                        zoneMarker.setTag(zone);

                        // Markers fade from transparent to opaque over the configured map
                        // animation duration.
                        ObjectAnimator.ofFloat(zoneMarker, "alpha", 0f, 1f)
                                .setDuration(getResources().getInteger(R.integer.map_animation_duration))
                                .start();
                        zoneMarkers.put(zone.getZoneId(), zoneMarker);
                    }

                    // A zone without GeoJSON still gets its marker; only its outline is skipped.
                    if (zone.getGeoJson() == null || zone.getGeoJson().getFeatures() == null) {
                        continue;
                    }

                    try {
                        JSONArray zoneFeatures = new JSONArray(zone.getGeoJson().getFeatures());
                        for (int i = 0; i < zoneFeatures.length(); i++) {
                            JSONObject feature = zoneFeatures.getJSONObject(i);
                            // Each feature is tagged with its zone id so a tap on any shape can be
                            // traced back to the zone. A JSONException drops the zone's remaining
                            // features, while those already added stay.
                            feature.getJSONObject("properties").put("zoneid", zone.getZoneId());
                            geoJsonFeatures.put(feature);
                        }
                    } catch (JSONException e) {
                        // Do nothing: skip the item
                    }
                }

                try {
                    geoJsonObject.put("features", geoJsonFeatures);
                } catch (JSONException e) {
                    // Do nothing
                }

                // All zones' features go into one layer, so one layer handles visibility and tap
                // lookups for every outline.
                zonesLayer = new GeoJsonLayer(googleMap, geoJsonObject);

                // Style the separate items.
                ArrayList<GeoJsonFeature> convertedFeatures = new ArrayList<>();
                for (GeoJsonFeature feature : zonesLayer.getFeatures()) {
                    convertedFeatures.add(feature);
                }
                // Styles come from each feature's own stroke and fill properties; the layer itself
                // is shown or hidden by updateZoneVisibility.
                styleZoneFeatures(convertedFeatures);

                // Initial state of kml
                updateZoneVisibility();
            }

            // Station markers are drawn only when the connector filter feature is on and the
            // result holds stations.
            if (evFilterManager.shouldShowConnectorFilter() && response.getChargingStations() != null) {
                for (EvChargingStation chargingStation : response.getChargingStations()) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.icon(chargingPointPin);
                    marker.position(chargingStation.getLatLng());
                    marker.anchor(0.5f, 1f);
                    Marker plugMarker = googleMap.addMarker(marker);
                    plugMarker.setTag(chargingStation);
                    evMarkers.add(plugMarker);
                }
            }
        }

        showNoResultsToast();

        // The page-load trace is stopped on every render, not only the first one.
        screenTracker.stop();
    }

    /**
     * Hides the reusable highlight marker and shows again the original marker it covered, so the
     * map returns to its unselected look.
     */
    private void clearHighlight() {
        if (highlightMarker != null) {
            highlightMarker.setVisible(false);
        }
        if (previousHighlightMarker != null) {
            previousHighlightMarker.setVisible(true);
            previousHighlightMarker = null;
        }
    }

    /**
     * A non-null filter gives the button a selected look: a connector icon in white on the
     * selection colour. A null filter restores the default plug icon and colours.
     */
    private void updateFilterIcon() {
        String connectorTypeFilter = evFilterManager.getConnectorTypeFilter();
        if (connectorTypeFilter != null) {
            if (connectorTypeFilter.equals("all")) {
                evFiltersButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_charging_plug_blue, null));
            } else {
                // Find resource based on selected connector type.
                ChargerConnector connector;
                // Filter codes not listed below fall through to null and get the generic plug
                // icon.
                switch (connectorTypeFilter) {
                    case "3":
                        connector = ChargerConnector.UK3PIN;
                        break;
                    case "4":
                        connector = ChargerConnector.CHADEMO;
                        break;
                    case "5":
                        connector = ChargerConnector.TYPE1;
                        break;
                    case "6":
                        connector = ChargerConnector.TYPE2;
                        break;
                    case "15":
                        connector = ChargerConnector.TYPE2COMBO;
                        break;
                    case "16":
                        connector = ChargerConnector.TESLA;
                        break;
                    case "17":
                        connector = ChargerConnector.COMMANDO_2;
                        break;
                    case "18":
                        connector = ChargerConnector.COMMANDO_3;
                        break;
                    default:
                        connector = null;
                        break;
                }

                if (connector != null) {
                    evFiltersButton.setImageDrawable(getResources().getDrawable(
                            connector.getSmallIconId(), null));
                } else {
                    // Show a generic icon as fall back
                    evFiltersButton.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_charging_plug_blue, null));
                }
            }

            evFiltersButton.setBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.selection)));
            evFiltersButton.setColorFilter(getResources().getColor(R.color.white));
        } else {
            evFiltersButton.setBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.primary_background)));
            evFiltersButton.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_charging_plug_blue, null));
            evFiltersButton.setColorFilter(getResources().getColor(R.color.secondary));
        }
    }

    /**
     * Only acts on a change of state. Showing fades every zone and station marker out together and
     * removes each one when its fade ends, slides the zoom-in message up and hides the search
     * button; hiding slides the message away and brings the button back.
     */
    private void setOverlayVisible(Boolean isVisible) {
        Context context = getContext();
        ArrayList<Animator> animatorList = new ArrayList<>();

        if (isVisible && zoomInMessage.getVisibility() == View.GONE) {
            Animation buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
            Animation fabAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            if (zoneMarkers != null) {
                for (final Marker marker : zoneMarkers.values()) {
                    ObjectAnimator parkingMarkerHide = ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f)
                            .setDuration(getResources().getInteger(R.integer.map_animation_duration));
                    animatorList.add(parkingMarkerHide);
                    parkingMarkerHide.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            marker.remove();
                        }
                    });
                }
            }

            if (evMarkers != null) {
                for (final Marker marker : evMarkers) {
                    ObjectAnimator evMarkerHide = ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f)
                            .setDuration(getResources().getInteger(R.integer.map_animation_duration));
                    animatorList.add(evMarkerHide);
                    evMarkerHide.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            marker.remove();
                        }
                    });
                }
            }

            if (!animatorList.isEmpty()) {
                // Animators are collected first so that all markers fade in one AnimatorSet
                // instead of one by one.
                Animator[] allAnimations = animatorList.toArray(new ObjectAnimator[animatorList.size()]);
                AnimatorSet hideSet = new AnimatorSet();
                hideSet.playTogether(allAnimations);
                hideSet.start();
            }

            zoomInMessage.startAnimation(buttonAnimation);
            zoomInMessage.setVisibility(View.VISIBLE);
            searchThisAreaButton.startAnimation(fabAnimation);
            searchThisAreaButton.setVisibility(View.GONE);
        } else if (!isVisible && zoomInMessage.getVisibility() == View.VISIBLE) {
            Animation buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_out);
            Animation fabAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

            zoomInMessage.startAnimation(buttonAnimation);
            zoomInMessage.setVisibility(View.GONE);
            searchThisAreaButton.startAnimation(fabAnimation);
            searchThisAreaButton.setVisibility(View.VISIBLE);
        }
    }

    private void moveCamera(MapSearchOptions options) {
        // When the current zoom is below UNDEFINED_ZOOM (8.5), jump to the zoom
        // derived from the search radius; otherwise only re-centre and keep the zoom the user
        // chose. Results are fetched in both cases.
        if (googleMap.getCameraPosition().zoom < UNDEFINED_ZOOM) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(options.getCenter(), zoomForRadius(options)));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(options.getCenter()));
        }

        fetchResults(options);
    }

    /**
     * Stored coordinates of exactly 0.0 are treated as no known location and produce a toast
     * instead of a search.
     */
    private void moveToCurrentLocation() {
        if (googleMap != null) {
            Double latitude = locationHelper.getLatitude();
            Double longitude = locationHelper.getLongitude();

            if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
                cancelPendingRequests();
                LatLng newCenter = new LatLng(latitude, longitude);
                MapSearchOptions options = new MapSearchOptions(SearchType.LAT_LNG);
                options.setCenter(newCenter);
                options.setRadiusMiles(REFRESH_RADIUS_DEFAULT);
                // An explicit zoom of 15 makes zoomForRadius return 15 instead of a value derived
                // from the 5-mile radius.
                options.setZoom(15.0F);
                options.setLimit(100);
                options.setIncludeAll(false);
                options.setEnabled(true);
                moveCamera(options);
            } else {
                Toast.makeText(getActivity(), getString(R.string.location_sorry_error), Toast.LENGTH_SHORT).show();
            }
            // These two updates run whether or not a location was found.
            searchThisAreaButton.setVisibility(View.GONE);
            myLocationButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.selection)));
        }
    }

    /**
     * Chooses a camera target for a result: a zone-number search jumps to its first zone at zoom
     * 17.5; an include-all search fits the result bounds unless they already cover the view; any
     * other search centres on the search centre at the radius zoom. isUserAction picks an animated
     * move over an instant one.
     */
    private void animateToResults(MapBoundsCalculator response, boolean isUserAction) {
        CameraUpdate newPosition = null;
        if (response.getSearchType() == SearchType.ZONE_NUMBER) {
            if (!response.getZones().isEmpty()) {
                ParkingZone zone = response.getZones().get(0);
                cameraMoving = true;
                newPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), 17.5f);
                if (isUserAction) {
                    googleMap.animateCamera(newPosition);
                } else {
                    googleMap.moveCamera(newPosition);
                }
                searchThisAreaButton.setVisibility(View.GONE);
            }
        } else {
            // With include-all, no move is made when the result bounds already contain both
            // visible corners.
            if (response.getOptions().isIncludeAll()) {
                LatLngBounds responseBounds = response.getBounds();
                LatLngBounds googleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                boolean isIncluded;
                isIncluded = responseBounds != null
                        && responseBounds.contains(googleBounds.southwest)
                        && responseBounds.contains(googleBounds.northeast);

                if (!isIncluded && responseBounds != null) {
                    int calculatedZoom = mapUtils.calculateZoomLevel(
                            responseBounds.southwest, responseBounds.northeast, mapWidth, mapHeight);

                    // Wide results (computed zoom below 10.5) centre on the middle of the bounds
                    // at 8.5; otherwise the search centre is used two levels out from the computed
                    // zoom, so a computed 14 becomes 12.
                    if (calculatedZoom < (CLUSTER_ZOOM_LEVEL + 2.5f)) {
                        // Center of combined box.
                        double centerLat = (responseBounds.northeast.latitude + responseBounds.southwest.latitude) / 2;

                        double left = responseBounds.southwest.longitude;
                        double right = responseBounds.northeast.longitude;
                        // Handles bounds that cross the antimeridian: southwest 170 and northeast
                        // -170 give left -190, so the centre is -180 rather than 0.
                        left = (right < left) ? left - 360 : left;
                        double centerLng = (left + right) / 2;
                        newPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), UNDEFINED_ZOOM);
                    } else {
                        // Calculate the center separately. Not with camera!
                        LatLng responseCenter = response.getOptions().getCenter();

                        // Use response center and corrected zoom (minus X)
                        newPosition = CameraUpdateFactory.newLatLngZoom(responseCenter, calculatedZoom - 2);
                    }
                }
            } else {
                // Calculate position and zoom level
                MapSearchOptions options = searchResult.getOptions();
                LatLng center = options.getCenter();

                newPosition = CameraUpdateFactory.newLatLngZoom(center, zoomForRadius(response.getOptions()));
            }

            if (newPosition != null) {
                cameraMoving = true;

                if (isUserAction) {
                    googleMap.animateCamera(newPosition);
                } else {
                    googleMap.moveCamera(newPosition);
                }

                searchThisAreaButton.setVisibility(View.GONE);
            }
        }

        // Runs after the move is requested, so it sees the current zoom, not the target zoom.
        updateZoneVisibility();
    }

    /**
     * Clearing the highlight and restoring zone styles before hiding keeps the map from showing a
     * selection with no panel.
     */
    final void hideBottomSheet() {
        clearHighlight();
        if (pendingFeatures != null) {
            styleZoneFeatures(pendingFeatures);
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Restores the normal look of the given zone features from their stroke, stroke-width, fill
     * and fill-opacity properties. Stroke widths are in dp and converted to pixels; only
     * LineString and Polygon geometries are styled.
     */
    private void styleZoneFeatures(ArrayList<GeoJsonFeature> features) {
        for (GeoJsonFeature feature : features) {
            String type = feature.getGeometry().getGeometryType();
            if (type.equals("LineString")) {
                GeoJsonLineStringStyle lineString = new GeoJsonLineStringStyle();
                lineString.setColor(Color.parseColor(feature.getProperty("stroke")));
                lineString.setWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(feature.getProperty("stroke-width")), getResources().getDisplayMetrics()));
                feature.setLineStringStyle(lineString);
            } else if (type.equals("Polygon")) {
                GeoJsonPolygonStyle options = new GeoJsonPolygonStyle();
                options.setStrokeColor(Color.parseColor(feature.getProperty("stroke")));
                options.setStrokeWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(feature.getProperty("stroke-width")), getResources().getDisplayMetrics()));
                options.setFillColor(parseFillColor(feature.getProperty("fill"), feature.getProperty("fill-opacity")));
                feature.setPolygonStyle(options);
            }
        }
        // Normal styling means nothing is highlighted any more, so the highlight record is
        // cleared.
        pendingFeatures = null;
    }

    /**
     * Starts a zone search and, for location searches with the filter on, a station search. Both
     * callbacks write into the same MapBoundsCalculator and render it, so whichever answers second
     * draws zones and stations together.
     */
    final void fetchResults(MapSearchOptions options) {
        MapBoundsCalculator nearestSearchResponse = new MapBoundsCalculator(options);

        // With no connection, the zone request is skipped and a snackbar shown; the station fetch
        // below still runs.
        if (!ConnectionUtils.isConnected(getContext())) {
            cancelPendingRequests();
            UiUtils.showSnackbar(getView().getRootView(), getString(R.string.internet_unavailable_error), 0, mapButtons);
        } else {
            // Dropping the earlier subscription stops a slower, older response from overwriting
            // this one.
            if (searchSubscription != null) {
                searchSubscription.unsubscribe();
            }

            MapSearchOptions thisOptions = nearestSearchResponse.getOptions();
            LatLng position = thisOptions.getCenter();
            int radiusMiles = thisOptions.getRadiusMiles();

            // Fetch zones from server
            searchSubscription = new CreateParkingRequest(getActivity(), thisOptions.getPlaceName(),
                    "GB", null, position != null
                    ? position.latitude : null, position != null ? position.longitude : null,
                    thisOptions.getLimit(),
                    radiusMiles != 0 ? radiusMiles : null,
                    true)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            zonesResponse -> onZoneResults(thisOptions, nearestSearchResponse, (ZonesResponse) zonesResponse),
                            error -> {
                                // Errors are shown only for searches with isEnabled set, but
                                // loading always ends while the activity is alive.
                                if (thisOptions.isEnabled()
                                        && getActivity() != null && !getActivity().isFinishing()) {
                                    UiUtils.showThrowableMessage(getActivity(), (Throwable) error, false);
                                }

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    loadingListener.onLoadingFinished();
                                }
                            }
                    );
        }

        // EV stations are only fetched for location searches
        if (evFilterManager.shouldShowConnectorFilter() &&
                (options.searchType == SearchType.LAT_LNG)) {
            fetchEvStations(nearestSearchResponse, false);
        }
    }

    /**
     * Fades the map buttons out over 100ms and then removes them from layout; the bottom sheet's
     * onSlide makes them visible again.
     */
    private void fadeMapButtons() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mapButtons, "alpha", 1f, 0f);
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.setDuration(100);
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mapButtons.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeAnim.start();
    }

    /**
     * Fetches stations around the result's centre, filtered by the saved connector type unless it
     * is null or "all". disableLoading means the caller started the loading UI and this request
     * must end it on success or error. Nothing is requested when the result has no centre.
     */
    private void fetchEvStations(MapBoundsCalculator nearestSearchResponse, boolean disableLoading) {
        if (evSubscription != null) {
            evSubscription.unsubscribe();
        }

        MapSearchOptions thisOptions = nearestSearchResponse.getOptions();
        LatLng position = thisOptions.getCenter();

        if (position != null) {
            int radiusMiles = thisOptions.getRadiusMiles();

            EvRequest source;
            // A failed request ends the loading that this search started, as a result does.
            Action1<Throwable> finishLoadingOnError = error -> {
                if (disableLoading) {
                    loadingListener.onLoadingFinished();
                }
            };
            String filter = evFilterManager.getConnectorTypeFilter();
            if (filter == null || filter.equals("all")) {
                source = new ChargingStationsRequest(getActivity(),
                        position.latitude, position.longitude, thisOptions.getLimit(),
                        radiusMiles != 0 ? radiusMiles : null);
                evSubscription = source.execute().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(finishLoadingOnError)
                        .subscribe(stationsResponse -> onEvStations(nearestSearchResponse,
                                disableLoading, (ChargingStationsResponse) stationsResponse), RxErrors.errorHandler());
            } else {
                source = new ChargingStationsRequest(getActivity(),
                        position.latitude, position.longitude, thisOptions.getLimit(),
                        radiusMiles != 0 ? radiusMiles : null, Integer.valueOf(filter)
                );
                evSubscription = source.execute().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(finishLoadingOnError)
                        .subscribe(stationsResponse -> onFilteredEvStations(nearestSearchResponse,
                                disableLoading, (ChargingStationsResponse) stationsResponse), RxErrors.errorHandler());
            }
        }
    }

    /**
     * An explicit zoom in the options wins; otherwise the radius picks it: 1 gives 16.7, 2 gives
     * 12.7, 5 gives 13, 30 gives 15, and any other radius, such as the 15 set by moveToLocation,
     * gives 8.5.
     */
    private float zoomForRadius(MapSearchOptions options) {
        float zoomLevel;
        if (options.getZoom() != null) {
            zoomLevel = options.getZoom();
        } else {
            switch (options.getRadiusMiles()) {
                case 1:
                    zoomLevel = 16.7f;
                    break;
                case 2:
                    zoomLevel = 12.7f;
                    break;
                case 30:
                    zoomLevel = 15f;
                    break;
                case 5:
                    zoomLevel = 13f;
                    break;
                default:
                    zoomLevel = UNDEFINED_ZOOM;
                    break;
            }
        }

        return zoomLevel;
    }

    /**
     * Availability colour codes 1, 2 and 3 pick busy, moderate and quiet pins; a missing
     * availability counts as 0 and gets the unknown pin. A selected zone uses the selected pin
     * whatever its code.
     */
    private BitmapDescriptor zoneMarkerIcon(ParkingZone zone, boolean selected) {
        int zoneAvailability = zone.getAvailability() != null ? zone.getAvailability().getColourCode() : 0;
        switch (zoneAvailability) {
            case 1:
                return selected ? selectedPin : busyPin;
            case 2:
                return selected ? selectedPin : moderatePin;
            case 3:
                return selected ? selectedPin : quietPin;
            default:
                return selected ? selectedPin : unknownPin;
        }
    }

    /**
     * Does nothing while the activity is gone or finishing, or when neither location permission is
     * granted; it never asks for permission itself. With permission it turns on the map's location
     * layer and passes the last known location to LocationUpdateListener.
     */
    static void requestUserLocation(ChargingMapFragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) return;

        boolean requestGranted;
        boolean fineLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Check if required permissions granted
        requestGranted = fineLocation || coarseLocation;

        if (requestGranted) {
            Activity hostActivity = fragment.getActivity();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                // Needs googleMap set, which holds for its call from onMapReady.
                fragment.googleMap.setMyLocationEnabled(true);
                new FusedLocationProviderClient(hostActivity).getLastLocation().addOnSuccessListener(new LocationUpdateListener(fragment.locationListener));
            }
        }
    }

    /**
     * Restores any earlier selection first, then restyles the given features with their
     * active-stroke, active-fill and active-fill-opacity properties, and records them so
     * styleZoneFeatures can undo the highlight later.
     */
    static void highlightZones(ChargingMapFragment fragment, ArrayList<GeoJsonFeature> features) {
        if (fragment.pendingFeatures != null) {
            // Something else is selected. Remove selection
            fragment.styleZoneFeatures(fragment.pendingFeatures);
        }

        for (GeoJsonFeature feature : features) {
            String type = feature.getGeometry().getGeometryType();
            if (type.equals("LineString")) {
                GeoJsonLineStringStyle lineString = new GeoJsonLineStringStyle();
                lineString.setColor(Color.parseColor(feature.getProperty("active-stroke")));
                lineString.setWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(feature.getProperty("stroke-width")), fragment.getResources().getDisplayMetrics()));
                feature.setLineStringStyle(lineString);
            } else if (type.equals("Polygon")) {
                GeoJsonPolygonStyle options = new GeoJsonPolygonStyle();
                options.setStrokeColor(Color.parseColor(feature.getProperty("active-stroke")));
                options.setStrokeWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(feature.getProperty("stroke-width")), fragment.getResources().getDisplayMetrics()));
                options.setFillColor(parseFillColor(feature.getProperty("active-fill"), feature.getProperty("active-fill-opacity")));
                feature.setPolygonStyle(options);
            }
        }

        fragment.pendingFeatures = features;
    }

    /**
     * Convert opacity value into full red-green-blue-alpha color integer
     */
    private static int parseFillColor(String fill, String fillOpacity) {
        // Opacity 0.0 to 1.0 becomes an alpha byte and is placed before the RGB digits of fill:
        // "#112233" with "0.5" gives 127, hex "7f", so "#7f112233"; "0.02" gives 5, padded to
        // "05". fill must start with "#" and hold six hex digits.
        int opacity = (int) (Double.parseDouble(fillOpacity) * 255);

        String alpha = Integer.toHexString(opacity);
        if (alpha.length() < 2) {
            alpha = "0" + alpha;
        }
        return Color.parseColor("#" + alpha + fill.substring(1));
    }

    /**
     * One highlight marker is reused for every selection. The tapped marker is hidden and
     * remembered, so clearHighlight can show it again before the next selection.
     */
    final void showSelectedMarker(Marker marker, BitmapDescriptor icon) {
        clearHighlight();
        if (highlightMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(icon);
            markerOptions.position(marker.getPosition());
            markerOptions.anchor(0.5f, 1f);
            highlightMarker = googleMap.addMarker(markerOptions);
        } else {
            highlightMarker.setIcon(icon);
            highlightMarker.setPosition(marker.getPosition());
            highlightMarker.setVisible(true);
        }

        // The original marker is hidden while the highlight copy sits at its position.
        marker.setVisible(false);
        previousHighlightMarker = marker;

        LatLng targetLocation = marker.getPosition();
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(targetLocation));
    }

    /**
     * Opens zone details in the bottom-sheet holder, replacing whatever panel is there, since the
     * list dialog uses the same tag. Map buttons fade out while it shows. isParkable is passed to
     * the panel unchanged.
     */
    final void showZoneDetails(ParkingZone zone, Marker marker, Boolean isParkable) {
        ParkingZoneFragment parkingZoneFragment = new ParkingZoneFragment();
        parkingZoneFragment.setZone(zone);
        parkingZoneFragment.setBottomSheet(bottomSheetBehavior);
        parkingZoneFragment.setUlezZone(ulezManager.hasUlezVersion());
        parkingZoneFragment.setPinSelection(isParkable);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.bottom_sheet_holder, parkingZoneFragment, BaseMapInfoFragment.class.getSimpleName());
        fadeMapButtons();
        transaction.commit();

        if (marker != null) {
            showSelectedMarker(marker, zoneMarkerIcon(zone, true));
        }
    }

    /**
     * The result is stored before the map check so that onMapReady can render it if the map is not
     * ready yet.
     */
    public void showResults(MapBoundsCalculator response, boolean animate) {
        searchResult = response;
        if (googleMap != null) {
            cancelPendingRequests();
            renderZones(response);
            animateToResults(response, animate);
        }
    }

    /**
     * Builds a location search: by default a 15-mile radius, which zoomForRadius turns into zoom
     * 8.5. The AddressField ordinal narrows it, with 0 to 3 giving 1, 5, 30 and 2 miles, and any
     * non-null field also switches off include-all. Before the map is ready the request is stored
     * for onMapReady.
     */
    public void moveToLocation(LatLng position, AddressField zoomLevel) {
        MapSearchOptions options = new MapSearchOptions(SearchType.LAT_LNG);
        options.setCenter(position);
        options.setRadiusMiles(15);
        options.setLimit(100);
        options.setEnabled(true);
        if (zoomLevel != null) {
            switch (zoomLevel.ordinal()) {
                case 0:
                    options.setRadiusMiles(1);
                    break;
                case 1:
                    options.setRadiusMiles(5);
                    break;
                case 2:
                    options.setRadiusMiles(30);
                    break;
                case 3:
                    options.setRadiusMiles(2);
                    break;
                default:
                    break;
            }
            options.setIncludeAll(false);
        }
        if (googleMap != null) {
            cancelPendingRequests();
            moveCamera(options);
        } else {
            pendingCameraRequest = options;
        }
    }

    /**
     * An empty or missing station list sets the count to 0 and only checks the toast, keeping the
     * current drawing; otherwise stations are grouped into the shared result and the map redrawn.
     */
    public void onEvStations(MapBoundsCalculator response, boolean disableLoading, ChargingStationsResponse stationsResponse) {
        analytics.track("ev_charging_results_loaded", null);
        if (stationsResponse.getStations() == null || stationsResponse.getStations().isEmpty()) {
            // this will be zero when there aren't any stations in the area.
            evResultCount = 0;
            showNoResultsToast();
        } else {
            evResultCount = stationsResponse.getStations().size();
            response.setChargingStations(stationConverter.groupStations(stationsResponse.getStations()));
            renderZones(response);
        }

        if (disableLoading) {
            loadingListener.onLoadingFinished();
        }
    }

    public void onFilteredEvStations(MapBoundsCalculator response, boolean disableLoading,
                                     ChargingStationsResponse stationsResponse) {
        analytics.track("ev_charging_results_loaded", null);
        // Unlike the unfiltered callback, an empty list is still grouped and rendered, and the
        // toast check then happens inside renderZones.
        if (stationsResponse.getStations() == null) {
            // this will be zero when there aren't any stations in the area.
            evResultCount = 0;
            showNoResultsToast();
        } else {
            evResultCount = stationsResponse.getStations().size();
            response.setChargingStations(stationConverter.groupStations(stationsResponse.getStations()));
            renderZones(response);
        }

        if (disableLoading) {
            loadingListener.onLoadingFinished();
        }
    }

    /**
     * Loading ends first whatever the outcome. On success the zone count and result are stored and
     * drawn, and the camera moves only for enabled searches. A failed enabled search clears
     * searchResult; a failed search that is not enabled changes nothing.
     */
    public void onZoneResults(MapSearchOptions thisOptions, MapBoundsCalculator nearestSearchResponse, ZonesResponse zonesResponse) {
        boolean enabled = thisOptions.isEnabled();
        loadingListener.onLoadingFinished();

        if (zonesResponse.getSuccess()) {
            zoneResultCount = zonesResponse.getZones().size();
            nearestSearchResponse.setZones(zonesResponse.getZones());
            searchResult = nearestSearchResponse;
            renderZones(nearestSearchResponse);

            if (enabled) {
                animateToResults(nearestSearchResponse, true);
            }
        } else if (enabled) {
            Toast.makeText(getActivity(), getString(R.string.location_sorry_error), Toast.LENGTH_SHORT).show();
            searchResult = null;
        }
    }

    public void onMyLocationClicked(View view) {
        analytics.track("map_show_current_location", null);
        moveToCurrentLocation();
    }

    public void onListClicked(View view) {

        // The list comes from the last render, so it is empty until a result with zones has been
        // drawn.
        if (zones != null && zones.size() > 0) {

            ZoneListDialog zoneDialog = new ZoneListDialog();
            zoneDialog.setBottomSheetBehavior(bottomSheetBehavior);
            zoneDialog.setExpanded(ulezManager.hasUlezVersion());
            zoneDialog.getUlezClickedListener().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UlezDialogCallback(this));
            zoneDialog.setZones(zones);
            zoneDialog.getLocationClickedListener().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(zone -> showZoneDetails((ParkingZone) zone, zoneMarkers.get(((ParkingZone) zone).getZoneId()), false));

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.bottom_sheet_holder, zoneDialog, BaseMapInfoFragment.class.getSimpleName());
            fadeMapButtons();
            transaction.commit();
            analytics.track("map_view_as_list", null);
        } else {
            Toast.makeText(getActivity(), getString(R.string.search_this_area_none_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void onFiltersClicked(View view) {
        // Offline, only a snackbar is shown; online, any open panel is closed before the filter
        // dialog opens.
        if (!ConnectionUtils.isConnected(getContext())) {
            UiUtils.showSnackbar(getView().getRootView(), getString(R.string.internet_unavailable_error), 0, mapButtons);
        } else {
            hideBottomSheet();
            filtersDialog = new EvConnectorFilterDialog();
            filtersDialog.show(getChildFragmentManager(), EvConnectorFilterDialog.class.getSimpleName());
            // The listener is set after show(); it is only called later when the user picks a
            // filter.
            filtersDialog.setListener(filterListener);
        }
    }

    /**
     * Ends the loading UI and unsubscribes both the zone and the station request, so no late
     * callback redraws the map.
     */
    private void cancelPendingRequests() {
        loadingListener.onLoadingFinished();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (evSubscription != null) {
            evSubscription.unsubscribe();
        }
    }

    /**
     * Toasts only when zones came back empty and stations are either not in use or also came back
     * empty. With the filter on, zones 0 and stations still -1 give no toast, so the second
     * callback to arrive decides.
     */
    private void showNoResultsToast() {
        if ((!evFilterManager.shouldShowConnectorFilter()
                || evResultCount == 0) && zoneResultCount == 0) {
            Toast.makeText(getActivity(), getString(R.string.search_this_area_none_found), Toast.LENGTH_SHORT).show();
        }
    }

    final void updateZoneVisibility() {
        try {
            // The two layers swap at kmlZoomThreshold: above it zonesLayer is added and ulezLayer
            // removed; at or below it the reverse. Nothing changes while zonesLayer is null, and any
            // exception is swallowed.
            if (zonesLayer != null && googleMap.getCameraPosition().zoom > kmlZoomThreshold) {
                zonesLayer.addLayerToMap();
                if (ulezLayer != null) {
                    ulezLayer.removeLayerFromMap();
                }
            } else if (zonesLayer != null && googleMap.getCameraPosition().zoom <= kmlZoomThreshold) {
                zonesLayer.removeLayerFromMap();
                if (ulezLayer != null) {
                    ulezLayer.addLayerToMap();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only features whose geometry is a GeoJsonPolygon are tested. Returns false while the ULEZ layer
     * is not loaded.
     */
    static boolean isInsideUlez(ChargingMapFragment fragment, LatLng position) {
        if (fragment.ulezLayer == null || fragment.ulezLayer.getFeatures() == null) {
            return false;
        }

        for (GeoJsonFeature feature : fragment.ulezLayer.getFeatures()) {
            if (feature.getGeometry() instanceof GeoJsonPolygon) {
                // Only the outer boundary is tested, so holes in a polygon still count as inside;
                // false means straight-line edges rather than geodesic ones.
                boolean containsLocation = PolyUtil.containsLocation(position, ((GeoJsonPolygon) feature.getGeometry()).getOuterBoundaryCoordinates(), false);
                if (containsLocation) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Below UNDEFINED_ZOOM it shows the zoom-in overlay, marks the map as zoomed out, cancels
     * requests and closes the panel. At or above it, it hides the overlay and, if the map had been
     * zoomed out and a result exists, redraws that result.
     */
    static void onCameraZoomChanged(ChargingMapFragment fragment) {
        if (fragment.googleMap != null) {
            float currentZoom = fragment.googleMap.getCameraPosition().zoom;

            if (currentZoom < UNDEFINED_ZOOM) {
                fragment.setOverlayVisible(true);

                fragment.wasZoomedOut = true;

                // Remove any pending camera request
                fragment.cancelPendingRequests();

                // Hide bottom sheet for parking zone information
                fragment.hideBottomSheet();
            } else {
                // Show overlay if zones count > 1
                boolean showOverlay = fragment.searchResult != null
                        && fragment.searchResult.getZones().size() > 1
                        && fragment.googleMap != null
                        && fragment.googleMap.getCameraPosition().zoom < UNDEFINED_ZOOM;
                fragment.setOverlayVisible(showOverlay);

                // The zoom was previously too far out; redraw the last results
                if (fragment.wasZoomedOut && fragment.searchResult != null) {
                    fragment.wasZoomedOut = false;

                    fragment.setOverlayVisible(false);

                    // renderZones skipped markers while wasZoomedOut was set, so the flag is
                    // cleared before this redraw.
                    fragment.renderZones(fragment.searchResult);
                }
            }
        }

        if (fragment.cameraMoving) {
            fragment.cameraMoving = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Managers and view references are set up before the map is requested, because onMapReady
        // reads evFilterManager, locationHelper and searchThisAreaButton.
        super.onActivityCreated(savedInstanceState);

        // Initialize location helper
        locationHelper = new AppPreferences(getContext());
        remoteConfig = RemoteConfig.getInstance();
        mapUtils = new MapUtils();

        screenTracker = new PageLoadTrace("choose_location_map_fragment");
        // Stopped by renderZones when the first result is drawn.
        screenTracker.start();

        try {
            // If the remote value cannot be read, the default threshold of 16 stays.
            kmlZoomThreshold = remoteConfig.getLong("kml_threshold");
        } catch (Exception e) {
            // Do nothing
        }

        evFilterManager = new EvConnectorManager(getContext(),
                locationHelper, remoteConfig);
        stationConverter = new EvConnectorLabelBuilder();
        analytics = CompositeEventTracker.getInstance(getContext());

        View view = requireView();
        progressBar = view.findViewById(R.id.map_progress_bar);
        mapButtons = view.findViewById(R.id.map_buttons);

        myLocationButton = view.findViewById(R.id.map_my_location);
        myLocationButton.setOnClickListener(this::onMyLocationClicked);

        zoomInMessage = view.findViewById(R.id.zoom_in_message);
        // Tapping the zoom-in message goes back to the last result, or to the user's location when
        // there is none.
        zoomInMessage.setOnClickListener(newView -> {
            if (searchResult != null) {
                animateToResults(searchResult, true);
            } else {
                moveToCurrentLocation();
            }
        });

        searchThisAreaButton = view.findViewById(R.id.search_this_area);
        searchThisAreaText = view.findViewById(R.id.search_this_area_text);
        mapViewListButton = view.findViewById(R.id.map_view_list);
        mapViewListButton.setOnClickListener(this::onListClicked);

        // Setup bottom dialog for child fragments
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float offset) {
                // Negative offsets mean the sheet is moving below its collapsed height, so the
                // buttons fade in as it hides: offset -0.4 gives alpha 0.4, clamped to 0..1.
                if (offset < 0) {
                    mapButtons.setVisibility(View.VISIBLE);
                    float buttonOffset = Math.max(0.0f, Math.min(1.0f, -offset));
                    mapButtons.setAlpha(buttonOffset);
                }
            }

            @Override
            public void onStateChanged(View view, int param) {
                // A fully expanded sheet touching the top gets a flat background; any other state
                // gets the rounded dialog background.
                if (param == BottomSheetBehavior.STATE_EXPANDED && view.getTop() == 0)
                    view.setBackgroundResource(R.color.dialog_background);
                else
                    view.setBackgroundResource(R.drawable.bottom_dialog_background);

                // A hidden sheet removes the selection highlight and zone highlight and brings the
                // buttons back to full opacity.
                if (param == BottomSheetBehavior.STATE_HIDDEN) {
                    clearHighlight();
                    if (pendingFeatures != null)
                        styleZoneFeatures(pendingFeatures);
                    mapButtons.setAlpha(1f);
                }

                // Collapsing while the buttons are fully shown fades them out so they do not sit
                // over the sheet.
                if (param == BottomSheetBehavior.STATE_COLLAPSED && mapButtons.getAlpha() == 1) {
                    fadeMapButtons();
                }
            }
        });

        // Show Filter button when configured
        if (evFilterManager.isEvChargingEnabled()) {
            // The filter button is only found, shown and styled when EV charging is enabled;
            // otherwise evFiltersButton stays null.
            evFiltersButton = view.findViewById(R.id.map_ev_filters);
            evFiltersButton.setVisibility(View.VISIBLE);
            evFiltersButton.setOnClickListener(this::onFiltersClicked);
            updateFilterIcon();
        }

        ulezManager = new UlezManager(remoteConfig);
        if (ulezManager.hasUlezVersion()) {
            ulezManager.fetchUlezZones(getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            loadedUlez -> {
                                // ULEZ is drawn only if loading succeeded, the fragment is still
                                // attached and the map is ready.
                                if ((Boolean) loadedUlez && isAdded() && googleMap != null) {
                                    drawUlezPolygons();
                                }
                            },
                            RxErrors.errorHandler()
                    );
        }

        // The banner shows only for users who have never parked, when remote config allows it and
        // the user has not closed it before.
        Boolean shouldShowOnboarding =
                locationHelper.hasNeverParked()
                        && remoteConfig.getBoolean("show_onboarding_banners")
                        && !locationHelper.preferences.getBoolean("MapLocationBannerClosed", false);

        if (shouldShowOnboarding) {
            TextBanner textBanner = view.findViewById(R.id.fragment_cl_map_textbanner);
            textBanner.setVisibility(View.VISIBLE);

            // Align search this area button with text banner
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) searchThisAreaButton.getLayoutParams();

            // The search button is anchored below the banner's bottom centre.
            layoutParams.setAnchorId(textBanner.getId());
            layoutParams.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            searchThisAreaButton.setLayoutParams(layoutParams);

            // Posted so the banner's height is read after layout, when it is known.
            searchThisAreaButton.post(() -> searchThisAreaButton.setTranslationY(textBanner.getHeight()));

            textBanner.getCloseMessageListener().subscribe(result -> this.dismissBanner(layoutParams, (Unit) result));
        }

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Requested last so every field onMapReady relies on is already assigned.
        mapFragment.getMapAsync(mapReadyCallback);
    }

    /**
     * Saves that the banner was closed so it does not come back, then detaches the search button
     * from the banner and removes its offset.
     */
    public void dismissBanner(CoordinatorLayout.LayoutParams layoutParams, Unit result) {
        locationHelper.editor.putBoolean("MapLocationBannerClosed", true).commit();
        locationHelper.editor.commit();

        // Detach search this area button from text banner
        layoutParams.setAnchorId(-1);

        searchThisAreaButton.setLayoutParams(layoutParams);
        searchThisAreaButton.post(() -> searchThisAreaButton.setTranslationY(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cl_map, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests are dropped when paused so results do not redraw the map or show toasts while
        // the fragment is off screen.
        cancelPendingRequests();
    }
}
