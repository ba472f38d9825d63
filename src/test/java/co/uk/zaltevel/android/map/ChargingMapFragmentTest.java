/*
 * Tests MainActivity's map tab by saving the user's last location and a connector filter in
 * AppPreferences, opening home directly and selecting the map tab. The map object comes from
 * CreatorImpl.lastMap(); tests read its marker tags and polygon count, tap markers or polygons on
 * it, and check the sheet that the map fragment adds under BaseMapInfoFragment's tag. The
 * directions test follows the system chooser through its result IntentSender and checks the
 * component reported in the last broadcast.
 */
package co.uk.zaltevel.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.internal.CreatorImpl.StandInMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.pojos.EvChargingStation;
import co.uk.zaltevel.android.receiver.DirectionsAppSelectedReceiver;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/**
 * Home's map tab: zones around the user drawn as pins and shapes, listed in a sheet, a tapped zone's sheet
 * and its directions, charge points with the connector filter on, and the emission zone's outline with its info. The
 * map is the served maps SDK over the stand-in renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingMapFragmentTest extends BackendTest {

    /**
     * Set by openMapAt; sheet() reads the fragment's child manager, so openMapAt must run first.
     */
    private ChargingMapFragment fragment;

    /** Home's map tab, opened where the user was last seen. */
    private StandInMap openMapAt(double latitude, double longitude, String connectorFilter) {
        // Stores the location and filter as preferences before home is built. A null filter
        // removes the key, because SharedPreferences treats putString with null as remove. The
        // method waits until the newest map has at least one marker and then returns that map.
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppPreferences preferences = new AppPreferences(app);
        preferences.setLatitude(latitude);
        preferences.setLongitude(longitude);
        preferences.editor.putString("ConnectorTypeFilter", connectorFilter).commit();
        // Built without the splash, so no launch extras apply.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        ShadowLooper.idleMainLooper();
        fragment = (ChargingMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        idleUntil(() -> CreatorImpl.lastMap() != null && !CreatorImpl.lastMap().markerTags().isEmpty());
        return CreatorImpl.lastMap();
    }

    /**
     * The zone sheet, the charger sheet and the list dialog are all looked up under this one tag;
     * the tests tell them apart by type.
     */
    private Fragment sheet() {
        return fragment.getChildFragmentManager().findFragmentByTag(BaseMapInfoFragment.class.getSimpleName());
    }

    @Test
    public void zonesNearTheUserArePinnedAndATappedZoneOpensItsSheet() throws Exception {
        StandInMap map = openMapAt(51.508, -0.1281, null);
        // The map opens at zoom 15, within 0.01.
        assertEquals(15f, map.getZoom(), 0.01);

        // Searches every marker for zone 81001, keeping the last match; the failure message lists
        // all tags.
        ParkingZone highStreet = null;
        for (Object tag : map.markerTags()) {
            if (tag instanceof ParkingZone && "81001".equals(((ParkingZone) tag).getZoneNumber())) {
                highStreet = (ParkingZone) tag;
            }
        }
        assertNotNull(map.markerTags().toString(), highStreet);

        map.tapMarker(highStreet);
        idleUntil(() -> sheet() != null && sheet().getView() != null);

        assertTrue(sheet() instanceof ParkingZoneFragment);
        assertTrue(Views.textOf(sheet().requireView()), Views.textOf(sheet().requireView()).contains("High Street North (81001)"));

        // directions go to a navigation app through the system chooser
        sheet().requireView().findViewById(R.id.directions_button).performClick();
        Intent chooser = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent navigation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The navigation query carries the same latitude and longitude that openMapAt stored, with
        // the comma encoded as %2C and mode d.
        assertEquals("google.navigation:q=51.508%2C-0.1281&mode=d", navigation.getDataString());
        // the app picked there is told to the receiver that tracks it
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(new Intent(app, DirectionsAppSelectedReceiver.class), 0).size());
        // An arbitrary component, reported as the one the user chose.
        ComponentName waze = new ComponentName("com.waze", "com.waze.FreeMapAppActivity");
        // Android 15's chooser takes the sender under its result key and fills in the chosen component
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Fires the chooser's result sender, as the system would after a pick, with the chosen
        // component added as an extra.
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, waze), null, null);
        List<Intent> told = shadowOf(app).getBroadcastIntents();
        // The last broadcast must carry the same component, showing the pick reached the
        // receiver's intent.
        assertEquals(waze, told.get(told.size() - 1).getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
    }

    @Test
    public void theListButtonListsTheZonesOnTheMap() {
        openMapAt(51.508, -0.1281, null);
        // The list button opens ZoneListDialog under the sheet tag; its rows load later.
        fragment.requireView().findViewById(R.id.map_view_list).performClick();
        idleUntil(() -> sheet() instanceof ZoneListDialog && sheet().getView() != null);

        RecyclerView list = sheet().requireView().findViewById(R.id.environmentRecycler);
        idleUntil(() -> Views.withText(list, "High Street North") != null);
        assertNotNull(Views.withText(list, "High Street North"));
    }

    @Test
    public void withTheConnectorFilterOnChargePointsArePinnedToo() {
        // The "all" filter makes charge points appear as markers along with zones.
        StandInMap map = openMapAt(51.508, -0.1281, "all");
        idleUntil(() -> map.markerTags().stream().anyMatch(tag -> tag instanceof EvChargingStation));

        // Taps the first charger marker; its sheet must show that station's name.
        EvChargingStation station = (EvChargingStation) map.markerTags().stream()
                .filter(tag -> tag instanceof EvChargingStation).findFirst().get();
        map.tapMarker(station);
        idleUntil(() -> sheet() instanceof EvChargingFragment && sheet().getView() != null);

        assertTrue(Views.textOf(sheet().requireView()).contains(station.getName()));
    }

    @Test
    public void theEmissionZoneIsOutlinedAndATapExplainsIt() {
        // Opened at a second location, where polygons include the emission zone.
        StandInMap map = openMapAt(51.5155, -0.142, null);
        // at street level below the zone-shape threshold, only the emission zone's outline shows
        idleUntil(() -> map.polygonCount() > 0);

        // Taps polygon 0, the first one counted, which opens a dialog whose text includes
        // "tfl.gov.uk".
        map.tapPolygon(0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tfl.gov.uk"));
    }
}
