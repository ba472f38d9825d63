/*
 * Tests the Park tab's pager (Nearby, Recent, Permits) inside MainActivity, which is opened
 * through MainActivityTest's splash helpers. A @Before method grants location and sets a static
 * fused-location fix; an @After method clears that fix. The two location tests deny the permission
 * again so that the request or explanation flow can run. Robolectric doesn't deliver permission
 * results or activity results by itself, so the tests pass them in by hand: each child activity is
 * built from the intent captured from home, and its result is relayed back. The page and listed
 * helpers find a pager page among the Park fragment's child fragments and wait for a row with the
 * given text.
 */
package co.uk.zaltevel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import co.uk.zaltevel.android.BuildConfig;
import co.uk.zaltevel.android.LocationRequestActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.auto.FakeFusedLocation;
import co.uk.zaltevel.android.booking.SelectPermitZoneActivity;
import co.uk.zaltevel.android.chooseLocation.ChooseLocationNearbyFragment;
import co.uk.zaltevel.android.chooseLocation.PermitsFragment;
import co.uk.zaltevel.android.chooseLocation.RecentLocationsFragment;
import co.uk.zaltevel.android.dialogs.CorporateCallMeBack;
import co.uk.zaltevel.android.dialogs.CorporateUpsellDialog;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/** The Park tab's Nearby / Recent / Permits pager, as home opens it, and the corporate upsell on Nearby. */
@RunWith(RobolectricTestRunner.class)
public class ParkTabTest extends BackendTest {

    /**
     * Set by each test before page is called, because page reads the Park fragment from this
     * activity.
     */
    private MainActivity home;

    /** The user lets the app use the location, which the device has at the High Street. */
    @Before
    public void locationAtTheHighStreet() {
        // The fix is a static field, which is why noLocation must reset it after each test, or
        // later tests would inherit it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FakeFusedLocation.fix = new Location("fused");
        FakeFusedLocation.fix.setLatitude(51.5079);
        FakeFusedLocation.fix.setLongitude(-0.1282);
        FakeFusedLocation.fix.setAccuracy(10f);
    }

    @After
    public void noLocation() {
        // Clears the static fix so no location leaks into other tests in the same JVM.
        FakeFusedLocation.fix = null;
    }

    /**
     * The Park fragment is taken as MainActivity's shown content, so this works only while the
     * Park tab is selected. The method idles until a child fragment of the requested type exists
     * and then returns the first match.
     */
    private <T extends Fragment> T page(Class<T> type) {
        Fragment park = MainActivityTest.shown(home);
        idleUntil(() -> park.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment page : park.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        // Reached only if the matching fragment disappears between the idle and the loop.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Waits until a row containing the text appears in the page's recycler. On failure, the
     * message is the whole page's text.
     */
    private static RecyclerView listed(Fragment page, int list, String text) {
        RecyclerView recycler = page.requireView().findViewById(list);
        idleUntil(() -> Views.withText(recycler, text) != null);
        assertNotNull(Views.textOf(page.requireView()), Views.withText(recycler, text));
        return recycler;
    }

    /** Asked for the first time, the user allows the location; Nearby lists the zones around it. */
    @Test
    public void nearbyListsTheZonesAroundTheDeviceAndATapStartsParking() {
        logIn();
        // Denied so that opening home makes the app ask for location at runtime.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> started = MainActivityTest.startHome(new Intent());
        home = started.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants the permissions at the shadow level and then delivers the result by hand; 0 is
        // PackageManager.PERMISSION_GRANTED for each of the two results passed.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // Runs pause and resume, as after a system permission dialog closes, so code run on resume
        // sees the new grant.
        started.pause().resume();
        // The tab labels are read as text from the tab layout, not by index.
        String tabs = Views.textOf(home.findViewById(R.id.tab_layout));
        assertTrue(tabs, tabs.contains("Nearby") && tabs.contains("Recent") && tabs.contains("Permits"));

        RecyclerView nearby = listed(page(ChooseLocationNearbyFragment.class), R.id.fragment_cl_nearby_recycler, "High Street North");
        // Taps the first row, which the test treats as a zone row; tapping a zone row starts
        // ZoneLoadingActivity.
        nearby.getChildAt(0).performClick();

        Intent park = shadowOf(home).getNextStartedActivity();
        assertEquals(ZoneLoadingActivity.class.getName(), park.getComponent().getClassName());
    }

    /** After an earlier refusal, the location screen explains why and asks again. */
    @Test
    public void afterARefusalTheLocationScreenAsksAgain() {
        logIn();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With a rationale to show, home opens LocationRequestActivity for a result instead of
        // asking directly.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<MainActivity> started = MainActivityTest.startHome(new Intent());
        home = started.get();
        ShadowActivity.IntentForResult explain = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LocationRequestActivity.class.getName(), explain.intent.getComponent().getClassName());

        // The explanation screen is built from the intent home sent, so it runs with the same
        // extras.
        LocationRequestActivity screen = Robolectric.buildActivity(LocationRequestActivity.class, explain.intent).setup().get();
        screen.findViewById(R.id.set_location_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // Granting the permission finishes the screen, which leaves a result code and intent on
        // its shadow.
        assertTrue(screen.isFinishing());

        // Passes the screen's result back to home by hand, using the intent home originally sent.
        shadowOf(home).receiveResult(explain.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        started.pause().resume();
        listed(page(ChooseLocationNearbyFragment.class), R.id.fragment_cl_nearby_recycler, "High Street North");
    }

    @Test
    public void recentListsTheZonesTheAccountParkedIn() {
        logIn();
        home = MainActivityTest.openHome(new Intent());
        // The Recent page lists zone 81001 for the account that logIn() sets up.
        listed(page(RecentLocationsFragment.class), R.id.fragment_cl_recent_recycler, "81001");
    }

    @Test
    public void thePermitsTabListsPermitsAndAPermitParksInTheZoneChosen() {
        logIn();
        // The ShowPermitsTab extra both selects Park and moves the inner pager to Permits, index
        // 2.
        home = MainActivityTest.openHome(new Intent().putExtra("ShowPermitsTab", true));
        idleUntil(() -> ((ViewPager2) home.findViewById(R.id.choose_location_main)).getCurrentItem() == 2);
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.choose_location_main)).getCurrentItem());

        RecyclerView permits = listed(page(PermitsFragment.class), R.id.permits_recycler, "Resident permit");
        permits.getChildAt(0).performClick();

        // startActivityForResult shows up both in the for-result queue and in the plain started
        // queue; the plain one is checked and emptied next, so the later ZoneLoadingActivity check
        // reads a fresh intent.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectPermitZoneActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The zone picker is built from the captured intent, and its first row is tapped once the
        // expected zone has loaded.
        SelectPermitZoneActivity zones = Robolectric.buildActivity(SelectPermitZoneActivity.class, asked.intent).setup().get();
        RecyclerView list = zones.findViewById(R.id.zones_recycler);
        idleUntil(() -> Views.withText(list, "Riverside Permit Area") != null);
        list.getChildAt(0).performClick();
        // Picking a zone finishes the picker, leaving its result intent to pass back.
        idleUntil(zones::isFinishing);

        // Passes RESULT_OK with the picker's intent back to home, which then starts
        // ZoneLoadingActivity.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        assertEquals(ZoneLoadingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Nearby banner opens the upsell; its call-me-back form reaches the backend. */
    @Test
    public void theCorporateBannerLeadsToACallBack() throws Exception {
        logIn();
        home = MainActivityTest.openHome(new Intent());
        // The banner belongs to the Nearby page and must be visible for this account.
        View banner = page(ChooseLocationNearbyFragment.class).requireView().findViewById(R.id.corporate_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.banner_text).performClick();
        // The upsell opens as a dialog fragment, found by its simple class name.
        CorporateUpsellDialog upsell = (CorporateUpsellDialog) home.getSupportFragmentManager()
                .findFragmentByTag(CorporateUpsellDialog.class.getSimpleName());
        // "How it works" opens the page the backend serves
        upsell.requireView().findViewById(R.id.how_button).performClick();
        String how = shadowOf(home).getNextStartedActivity().getDataString();
        // The how-it-works link is the build's BACKEND_URL with "corporate" appended.
        assertEquals(BuildConfig.BACKEND_URL + "corporate", how);
        // Makes a real HTTP request to that URL, checking the backend the tests run against serves
        // the page.
        assertEquals(200, ((HttpURLConnection) new URL(how).openConnection()).getResponseCode());
        upsell.requireView().findViewById(R.id.call_back_button).performClick();

        CorporateCallMeBack form = (CorporateCallMeBack) home.getSupportFragmentManager()
                .findFragmentByTag(CorporateCallMeBack.class.getSimpleName());
        View fields = form.requireView();
        // The form's fields become visible only after it has loaded, so they are filled in after
        // this wait.
        idleUntil(() -> fields.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        ((TextView) fields.findViewById(R.id.mobile_number)).setText("07700900123");
        ((TextView) fields.findViewById(R.id.company_name)).setText("Acme Ltd");
        fields.findViewById(R.id.submit_button).performClick();

        // Waits until the upsell dialog is gone or no longer showing after the submit.
        idleUntil(() -> upsell.getDialog() == null || !upsell.getDialog().isShowing());
        // The success text is searched in home's whole window; the message on failure is that
        // text.
        assertTrue(Views.textOf(home.getWindow().getDecorView()), Views.textOf(home.getWindow().getDecorView())
                .contains(home.getString(R.string.corporate_upsell_call_back_success_message)));
    }
}
