/*
 * Exercises MainActivity, reached the way a logged-in user reaches it: SplashScreenActivity is
 * started first, and the intent it starts is then used to build MainActivity. The helpers
 * openHome, startHome and shown are package-visible because ParkTabTest and SearchTest reuse them.
 * The tests check the sessions badge, which fragment each bottom-navigation tab puts in the
 * content container, the dialogs shown on arrival for particular logged-in accounts, and how each
 * boolean launch extra selects a tab and starts an activity. Results are read from Robolectric's
 * shadows (started-activity queue, latest dialog) and the fragment manager.
 */
package co.uk.zaltevel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import co.uk.zaltevel.android.CardListActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.dialogs.CorporateEligibilityDialog;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SplashScreenActivity;
import co.uk.zaltevel.android.VatReceiptListActivity;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.autopay.AutoPayActivity;
import co.uk.zaltevel.android.autopay.AutoPayOnboardingActivity;
import co.uk.zaltevel.android.chooseLocation.ChooseLocationMainFragment;
import co.uk.zaltevel.android.discoverycentre.DiscoveryCentreActivity;
import co.uk.zaltevel.android.fragments.AboutFragment;
import co.uk.zaltevel.android.fragments.AccountFragment;
import co.uk.zaltevel.android.fragments.ParkingHistoryFragment;
import co.uk.zaltevel.android.map.ChargingMapFragment;
import co.uk.zaltevel.android.parkingfines.ParkingFinesActivity;
import co.uk.zaltevel.android.refunds.RefundCentreActivity;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.testing.Views;

/** Home, as the splash opens it for a logged-in user: five tabs, the sessions badge, launch extras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SessionBookings {

    /** Home as the splash opens it for the logged-in user, with the given launch extras added. */
    static MainActivity openHome(Intent extras) {
        // Calls startHome and keeps only the created activity.
        return startHome(extras).get();
    }

    /**
     * Asserts that the splash really forwards to MainActivity, then adds the caller's extras to
     * that same intent. The controller is returned so callers such as ParkTabTest can drive pause
     * and resume.
     */
    static ActivityController<MainActivity> startHome(Intent extras) {
        Intent home = Screens.nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home.putExtras(extras)).setup();
    }

    /**
     * The fragment currently in the main content container, or null when none is attached.
     */
    static Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    @Test
    public void homeOpensOnParkWithTheSessionsCountAndEachTabShowsItsScreen() {
        logIn();
        bookStopStart("1002");
        MainActivity home = openHome(new Intent());
        TextView sessionsCount = home.findViewById(R.id.sessions_count);
        // The badge fills asynchronously, so the test idles until it reads 1 and then asserts it
        // again, which gives a clear failure message.
        idleUntil(() -> "1".contentEquals(sessionsCount.getText()));
        assertEquals("1", sessionsCount.getText().toString());
        assertTrue(shown(home) instanceof ChooseLocationMainFragment);

        BottomNavigationView tabs = home.findViewById(R.id.navigation);
        Class<?>[] screens = {ChooseLocationMainFragment.class, ParkingHistoryFragment.class,
                ChargingMapFragment.class, AccountFragment.class, AboutFragment.class};
        assertEquals(screens.length, tabs.getMenu().size());
        // Walks from the last tab back to the first, so each selection switches away from the tab
        // already shown, starting from Park, which is open on arrival.
        for (int tab = screens.length - 1; tab >= 0; tab--) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(tab).getItemId());
            // Fragment transactions are posted to the main looper, so the container changes only
            // after this idle.
            ShadowLooper.idleMainLooper();
            // The failure message is the fragment actually shown.
            assertTrue(String.valueOf(shown(home)), screens[tab].isInstance(shown(home)));
        }
    }

    /** On arrival, the demo account's expired card is pointed out, with a way to the cards; the rate prompt. */
    @Test
    public void arrivalPromptsPointOutAnExpiredCardAndAskForARating() {
        logIn();
        MainActivity home = openHome(new Intent());
        // The latest dialog on arrival is the expired-card prompt for the account that logIn()
        // uses.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Views.textOf(prompt.getWindow().getDecorView()).contains(home.getString(R.string.card_expired_title)));

        // One click on the see-cards action both selects the Account tab and starts
        // CardListActivity; the next two assertions check each effect.
        Views.withText(prompt.getWindow().getDecorView(), home.getString(R.string.card_expired_see_cards)).performClick();
        assertEquals(R.id.navigation_account, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(CardListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // after a booking, home opens on the sessions and asks whether the user enjoys the app
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("ShowActiveSessions", true).putExtra("PromptToRateTheApp", true)).setup();
        // A second MainActivity is built straight from extras, skipping the splash, and its rate
        // prompt is found by the literal text "enjoying".
        assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "enjoying"));
    }

    /** An account whose details are due for review is asked to review them on arrival. */
    @Test
    public void arrivalAsksForAReviewOfDetailsDueForIt() {
        // Logs in with a separate account whose data triggers the review prompt.
        logIn("review@example.com");
        MainActivity home = openHome(new Intent());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Views.textOf(prompt.getWindow().getDecorView()).contains(home.getString(R.string.rectification_prompt_review_your_details)));
    }

    /** A corporate member who joined before the eligibility check date is nagged on arrival. */
    @Test
    public void arrivalNagsACorporateMemberAboutEligibility() {
        logIn("corporate@example.com");
        MainActivity home = openHome(new Intent());
        // The eligibility dialog is recognised by its tag, which is its simple class name.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(CorporateEligibilityDialog.class.getSimpleName()));
    }

    @Test
    public void launchExtrasOpenTheirTabAndScreen() {
        logIn();
        // Granted before the loop, so every route starts with location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each row holds the extra's key (set to true), the tab expected to be selected, and the
        // activity expected to start, or null when none should start.
        Object[][] routes = {
                {"ShowZoneOnMap", R.id.navigation_map, null},
                {"ShowAccountTab", R.id.navigation_account, null},
                {"ShowHelpTab", R.id.navigation_help, null},
                {"ShowActiveSessions", R.id.navigation_sessions, null},
                {"showReceiptActivity", R.id.navigation_account, VatReceiptListActivity.class},
                {"ShowRefundsActivity", R.id.navigation_help, RefundCentreActivity.class},
                {"ShowFinesActivity", R.id.navigation_help, ParkingFinesActivity.class},
                {"ShowDiscoveryActivity", R.id.navigation_help, DiscoveryCentreActivity.class},
                {"ShowAutoPayActivity", R.id.navigation_account, AutoPayOnboardingActivity.class},
                {"ShowAutoPayDirectActivity", R.id.navigation_account, AutoPayActivity.class},
                {"ShowPermitsTab", R.id.navigation_park, null},
        };
        // Each route builds a fresh MainActivity from the extra alone, so no state carries over
        // between rows.
        for (Object[] route : routes) {
            MainActivity home = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra((String) route[0], true)).setup().get();
            // The key is the assertion message, so a failure names the route.
            assertEquals((String) route[0], (int) route[1], ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
            // Null when the activity started nothing; popping it here also keeps it from leaking
            // into later checks.
            Intent started = shadowOf(home).getNextStartedActivity();
            // Both sides are mapped to a class name or null, so one assertion covers the routes
            // that start an activity and the ones that don't.
            assertEquals((String) route[0], route[2] == null ? null : ((Class<?>) route[2]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }

        // Unlike the boolean routes, showZoneActivity carries a zone number as a string, and it
        // leads to ZoneLoadingActivity.
        MainActivity zone = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("showZoneActivity", "81001")).setup().get();
        assertEquals(ZoneLoadingActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }
}
