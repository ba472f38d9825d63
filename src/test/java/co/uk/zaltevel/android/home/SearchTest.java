/*
 * Drives the home search: tapping the search box starts SearchActivity for a result, which this
 * test builds from the captured intent, types into, and submits with the IME search action. A zone
 * number leads to SearchZonesSelectActivity, whose park and map buttons start ZoneLoadingActivity
 * and a MainActivity on the map tab. A place result finishes the search with a result that the
 * test passes back to home. Map checks compare CreatorImpl.lastMap() before and after, so that
 * only a newly created map with the zone's marker counts.
 */
package co.uk.zaltevel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SearchZonesSelectActivity;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.map.ChargingMapFragment;
import co.uk.zaltevel.android.search.SearchActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.Views;

/** The home search bar finds a zone by its number, or a place that the map tab then shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BackendTest {

    /**
     * Set by search() and read afterwards by aPlaceIsShownOnTheMapTab to relay the search result.
     */
    private MainActivity home;
    /**
     * Also kept from search(), because receiveResult needs the exact intent home sent.
     */
    private ShadowActivity.IntentForResult opened;

    /**
     * Logs in, grants location, opens home and taps the search box. The for-result start must use
     * request code 40. The same start is also drained from the plain started queue, so later
     * getNextStartedActivity calls see only newer intents.
     */
    private SearchActivity search(String text) {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home = MainActivityTest.openHome(new Intent());
        home.findViewById(R.id.main_search_box).performClick();
        opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(40, opened.requestCode);
        shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened.intent).setup().get();
        EditText box = search.findViewById(R.id.search_auto_complete);
        box.setText(text);
        // Submits the text through the editor action, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void aZoneNumberOpensTheZoneToParkInOrSeeOnTheMap() {
        // For a zone number, the search activity itself starts SearchZonesSelectActivity.
        Intent card = Screens.nextStarted(search("81001"));
        assertEquals(SearchZonesSelectActivity.class.getName(), card.getComponent().getClassName());

        SearchZonesSelectActivity zone = Robolectric.buildActivity(SearchZonesSelectActivity.class, card).setup().get();
        assertTrue(Views.textOf(zone.getWindow().getDecorView()).contains("High Street North"));
        // Park starts ZoneLoadingActivity; it is popped here, so the map button's start comes next
        // in the queue.
        zone.findViewById(R.id.park_button).performClick();
        assertEquals(ZoneLoadingActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());

        // or "show on map": home's map tab shows the zone
        Object earlierMap = CreatorImpl.lastMap();
        // The map button starts MainActivity; that intent is built here as a new home.
        zone.findViewById(R.id.map_button).performClick();
        MainActivity map = Robolectric.buildActivity(MainActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
        // A map left over from an earlier home doesn't count; the map must be new and carry a
        // marker for 81001.
        idleUntil(() -> CreatorImpl.lastMap() != earlierMap && pinned("81001"));
        assertTrue(CreatorImpl.lastMap() != earlierMap && pinned("81001"));
        assertEquals(R.id.navigation_map, ((BottomNavigationView) map.findViewById(R.id.navigation)).getSelectedItemId());
    }

    /**
     * True when the latest map has a marker tagged with a ParkingZone whose number matches; false
     * when there is no map yet.
     */
    private static boolean pinned(String zoneNumber) {
        return CreatorImpl.lastMap() != null && CreatorImpl.lastMap().markerTags().stream()
                .anyMatch(tag -> tag instanceof ParkingZone && zoneNumber.equals(((ParkingZone) tag).getZoneNumber()));
    }

    @Test
    public void aPlaceIsShownOnTheMapTab() {
        SearchActivity search = search("Market");
        RecyclerView results = search.findViewById(R.id.search_page_list);
        idleUntil(() -> Views.withText(results, "Market Square") != null);
        // Clicks every visible row containing "Market Square", not only the first one.
        for (int row = 0; row < results.getChildCount(); row++) {
            if (Views.withText(results.getChildAt(row), "Market Square") != null) {
                results.getChildAt(row).performClick();
            }
        }
        idleUntil(search::isFinishing);

        // Taken before the result is passed back, so the later wait can tell that the map tab made
        // a new map.
        Object earlierMap = CreatorImpl.lastMap();
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The result switches the selected tab right away; the fragment itself only appears after
        // the looper idles.
        assertEquals(R.id.navigation_map, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivityTest.shown(home) instanceof ChargingMapFragment);
        // The place chosen is expected to pin zone 81004 on the new map.
        idleUntil(() -> CreatorImpl.lastMap() != earlierMap && pinned("81004"));
        assertTrue(CreatorImpl.lastMap() != earlierMap && pinned("81004"));
    }
}
