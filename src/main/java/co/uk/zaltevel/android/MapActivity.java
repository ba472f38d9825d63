/*
 * Shows parking zones on a map as clustered markers. Marker icons reflect permit-only status and,
 * optionally, real-time availability. onCreate picks the layout from the intent: a zone number
 * extra or a search query gives the back-button layout, otherwise the navigation menu. It then
 * asks for the map asynchronously and starts MapLoadTask. onMapReady caches the marker icons,
 * enables controls, installs ZoneClusterRenderer and the click listeners, and centres the camera
 * on the country. Zones needing fresh availability are queued in zones behind a debounced
 * runnable, and the options menu toggles real-time mode, saves it and re-icons existing markers.
 */
package co.uk.zaltevel.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.uk.zaltevel.android.base.BaseNavigationActivity;
import co.uk.zaltevel.android.booking.BookingTariffActivity;
import co.uk.zaltevel.android.model.Zone;
import co.uk.zaltevel.android.prefs.PrefsManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.h;
import com.google.android.gms.maps.internal.bq;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.a.e;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class MapActivity extends BaseNavigationActivity implements OnMapReadyCallback {
    /**
     * Formats numbers with at most two decimal places.
     */
    static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    // STATE:
    protected GoogleMap map;
    protected double latitude;
    protected double longitude;
    protected Intent bookingIntent;
    protected float zoomLevel = 12f;
    /**
     * Zones waiting for an availability fetch. iconFor appends to it without checking for
     * duplicates.
     */
    ArrayList zones;
    Zone zone;
    /**
     * Zone number to focus on, taken from the ZoneNum extra or a trimmed search query. It stays
     * null when the screen is opened from the menu.
     */
    protected String zoneNum;
    private LocationManager locationManager;

    // LOCATION MARKERS
    com.google.maps.android.a.c_2 clusterManager;
    Map zoneMarkersById;
    /**
     * onOptionsItemSelected looks this map up with an Integer zone number, so keys must be
     * Integers to match.
     */
    Map markersByZoneNum;
    boolean useRealTimeAvailability;
    boolean zonesLoaded;

    /**
     * Created in onCreate on the main thread, so delayed runnables run back on that thread.
     */
    Handler handler;

    private BitmapDescriptor redMarker;
    private BitmapDescriptor amberMarker;
    private View infoButton;
    private BitmapDescriptor greenMarker;
    private MenuItem realtimeMenuItem;
    private BitmapDescriptor blackMarker;
    private BitmapDescriptor permitOnlyMarker;
    /**
     * Indexed directly by cluster size 1 to 10. Slot 1 reuses the green marker and slot 0 stays
     * null.
     */
    BitmapDescriptor[] clusterMarkers;

    /**
     * Picks a marker icon and may queue the zone for an availability fetch. Permit-only zones
     * always get the permit icon. With real-time off, every other zone is green. With real-time
     * on, the icon starts black and is replaced according to the availability level. It needs the
     * icons from onMapReady, so it must not run before the map is ready.
     */
    private BitmapDescriptor iconFor(Zone zone) {
        BitmapDescriptor marker = greenMarker;

        if (zone.permitOnly) {
            marker = permitOnlyMarker;
        } else if (useRealTimeAvailability) {
            marker = blackMarker;

            // Kick off a fetch for the zone in 250ms - but only if the zone hasn't been fetched before.
            if (zone.availability == null) {
                // A zone never fetched is queued. Removing and re-posting the delayed runnable 250
                // ms out means a burst of calls leads to one run, 250 ms after the last call.
                zones.add(zone);
                handler.removeCallbacks(delayedRefreshRunnable);
                handler.postDelayed(delayedRefreshRunnable, 250);
            } else if (zone.availability.hasData()) {
                // Expired data is queued for a refetch, but its old level still picks the colour
                // below.
                if (zone.availability.isExpired()) {
                    zones.add(zone);
                    handler.removeCallbacks(delayedRefreshRunnable);
                    handler.postDelayed(delayedRefreshRunnable, 250);
                }
                // Levels map 3 to green, 2 to amber, 1 to red and 0 to black. Any other level,
                // failed data, or data still pending stays black.
                int availability = zone.availability.getLevel();
                if (availability == 3) {
                    marker = greenMarker;
                } else if (availability == 2) {
                    marker = amberMarker;
                } else if (availability == 1) {
                    marker = redMarker;
                } else if (availability == 0) {
                    marker = blackMarker;
                }
            } else if (zone.availability.hasFailed()) {
                marker =  blackMarker;
            }
        }
        return marker;
    }

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    public final GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        final Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        locationManager.getBestProvider(criteria, true);

        // The queue and handler are created before the map is requested, because iconFor uses both
        // once markers are drawn.
        zones = new ArrayList<>();
        handler = new Handler();

        // Process intent to get zone
        int tempZoneNum = getIntent().getIntExtra("ZoneNum", 0);
        if (tempZoneNum > 0) {
            zoneNum = String.valueOf(tempZoneNum);
            setContentView(R.layout.activity_map_back);
            showBackButton();
        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            Intent is = getIntent();
            String query = is.getStringExtra(SearchManager.QUERY);
            // The trimmed query is used as the zone number text without checking that it is
            // numeric.
            query = query.trim();
            zoneNum = query;
            setContentView(R.layout.activity_map_back);
            showBackButton();
        } else {
            setContentView(R.layout.activity_map_menu);
            showNavigationMenu();
        }

        // Real-time availability is on by default when the preference has never been set.
        useRealTimeAvailability = getPrefs().preferences.getBoolean("UseRealTimeAvailability", true);

        infoButton = findViewById(R.id.info_button);
        infoButton.setVisibility(useRealTimeAvailability ? View.VISIBLE : View.GONE);
        infoButton.setOnClickListener(new InfoButtonClickListener(this));

        // Get the map.
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map callback must be registered on the main thread; anything else throws before
        // registration.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        com.google.android.gms.maps.r fragmentHelper = f.a;
        if (fragmentHelper.a != null) {
            ((com.google.android.gms.maps.p) fragmentHelper.a).a(this);
        } else {
            // map not created yet, the callback is delivered once it is
            fragmentHelper.e.add(this);
        }

        bookingIntent = new Intent().setClass(this, BookingTariffActivity.class);

        new MapLoadTask(this).execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass menu is built first. The toggle is added with id 0 and flag 0, so it
        // never shows as an action button and sits in the overflow.
        boolean b = super.onCreateOptionsMenu(menu);

        realtimeMenuItem = menu.add(0, 0, 0, R.string.zone_availability_option);
        realtimeMenuItem.setCheckable(true);
        realtimeMenuItem.setChecked(useRealTimeAvailability);
        realtimeMenuItem.setShowAsActionFlags(0);

        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == realtimeMenuItem) {
            // The new state is the inverse of the current check mark, so a checked item turns
            // real-time off. The mark is then updated to match, and the value is saved under the
            // same key onCreate reads.
            useRealTimeAvailability = !realtimeMenuItem.isChecked();

            realtimeMenuItem.setChecked(useRealTimeAvailability);

            PrefsManager prefs = getPrefs();
            prefs.editor.putBoolean("UseRealTimeAvailability", useRealTimeAvailability);
            prefs.save();

            // Any exception is printed and swallowed, so super still gets the item. Before the map
            // is ready there are no markers to change.
            try {
                // Change the existing map markers to the appropriate icon.
                if (clusterManager != null)
                for (Iterator i = Collections.unmodifiableCollection(clusterManager.b.a).iterator(); i.hasNext(); ) {
                    Marker m = (Marker) i.next();
                    // Markers with no matching zone are left as they are. Markers with a
                    // non-numeric value are skipped.
                    Zone z;
                    try {
                        // The marker's string is parsed to an int and boxed as the key, e.g. "123"
                        // finds the zone stored under 123.
                        z = (Zone) markersByZoneNum.get(Integer.parseInt(m.c()));
                    } catch (NumberFormatException ex) {
                        continue;
                    }
                    if (z != null) {
                        // The icon is recomputed under the new setting. Turning real-time on can
                        // therefore queue zones for a fetch.
                        m.setIcon(iconFor(z));
                    }
                }

                // The info button follows the toggle, as in onCreate.
                infoButton.setVisibility(useRealTimeAvailability ? View.VISIBLE : View.GONE);
                // Force a reload of real-time info...
                refreshRunnable.run();
            } catch (Exception ex) {ex.printStackTrace();}
        }

        // The superclass still receives every item, including the toggle, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Map created, we can interact with it
     */
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // The map is stored first. The icons below must exist before iconFor runs for any marker.
        this.map = googleMap; // assign class Map
        // create markers once so that yellow/red markers get cached.
        redMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_red);
        amberMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_amber);
        greenMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_green);
        blackMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_black);
        permitOnlyMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_green_permit_only);
        // A size of 11 lets a cluster size from 1 to 10 be used directly as the index.
        clusterMarkers = new BitmapDescriptor[11];
        clusterMarkers[1] = greenMarker;
        clusterMarkers[2] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_2);
        clusterMarkers[3] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_3);
        clusterMarkers[4] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_4);
        clusterMarkers[5] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_5);
        clusterMarkers[6] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_6);
        clusterMarkers[7] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_7);
        clusterMarkers[8] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_8);
        clusterMarkers[9] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_9);
        clusterMarkers[10] = BitmapDescriptorFactory.fromResource(R.mipmap.marker_cluster_10_plus);

        // Each map call below turns RemoteException into the unchecked RuntimeRemoteException, so
        // a setup failure stops onMapReady instead of being ignored.
        try {
            map.a.c(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }

        // enable the map controls and gestures
        UiSettings uiSettings = map.getUiSettings();
        try {
            uiSettings.a.a(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            uiSettings.a.c(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            uiSettings.a.j(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            uiSettings.a.b(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            uiSettings.a.h(true);
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }

        getClass().getName();

        map.a(new MapListener(this));
        // create map clusterer and listeners
        clusterManager = new com.google.maps.android.a.c_2(this, map);
        // The renderer receives the cluster manager whose renderer it then replaces below.
        ZoneClusterRenderer renderer = new ZoneClusterRenderer(this, getApplicationContext(), map, clusterManager);
        // swap in the renderer and hand it the cluster listeners
        clusterManager.f.a((e) null);
        clusterManager.f.a((com.google.maps.android.a.g) null);
        clusterManager.c.a();
        clusterManager.b.a();
        clusterManager.f.b();
        clusterManager.f = renderer;
        clusterManager.f.a();
        clusterManager.f.a(clusterManager.j);
        clusterManager.f.a(clusterManager.h);
        clusterManager.f.a(clusterManager.g);
        clusterManager.f.a(clusterManager.i);
        clusterManager.a();

        // The listeners are created after the renderer swap. Each one is stored on the cluster
        // manager and also passed to the renderer assigned above.
        ZoneClusterClickListener clusterClickListener = new ZoneClusterClickListener(this);
        clusterManager.g = clusterClickListener;
        clusterManager.f.a(clusterClickListener);

        ZoneItemClickListener itemClickListener = new ZoneItemClickListener(this);
        clusterManager.j = itemClickListener;
        clusterManager.f.a(itemClickListener);

        // Info-window content for zone markers comes from MyInfoWindowAdapter.
        clusterManager.b.d = new MyInfoWindowAdapter(this);

        ZoneItemInfoWindowClickListener itemInfoWindowClickListener = new ZoneItemInfoWindowClickListener(this);
        clusterManager.i = itemInfoWindowClickListener;
        clusterManager.f.a(itemInfoWindowClickListener);

        com.google.maps.android.a_2 markerManager = clusterManager.a;
        try {
            if (markerManager == null) {
                map.a.a((com.google.android.gms.maps.internal.am) null);
            } else {
                map.a.a(new com.google.android.gms.maps.f(map, markerManager));
            }
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            if (clusterManager == null) {
                map.a.a((com.google.android.gms.maps.internal.ay) null);
            } else {
                map.a.a(new com.google.android.gms.maps.e(map, clusterManager));
            }
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        try {
            if (clusterManager == null) {
                map.a.a((bq) null);
            } else {
                map.a.a(new com.google.android.gms.maps.d(map, clusterManager));
            }
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
        MapCallbackListener callbackListener = new MapCallbackListener(this);
        try {
            map.a.a(new h(map, callbackListener));
        } catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }

        // The camera starts at the selected country's configured centre and zoom, not at zoomLevel
        // or zoneNum.
        map.a(CameraUpdateFactory.a(getCountrySettings().getMapCenter(), getCountrySettings().getMapZoom()));
    }

    /**
     * The runnables are built during field initialisation, before onCreate. refreshRunnable is run
     * directly after the toggle.
     */
    Runnable mapRunnable = new MapRunnable(this);
    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * iconFor cancels and re-posts this runnable to debounce fetches.
     */
    private Runnable delayedRefreshRunnable = new DelayedRefreshRunnable(this);
}
