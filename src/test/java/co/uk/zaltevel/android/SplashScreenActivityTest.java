/*
 * Starts SplashScreenActivity with different launch intents and checks the intent it forwards,
 * using fromSplash, which builds the splash, returns the next started intent and fails if there is
 * none. Tests that need a session call logIn first, then read extras such as UserProperties and
 * showZoneActivity from the forwarded intent. The launcher test continues through the login sheet
 * and builds MainActivity from the intent home was started with, checking in-app message
 * suppression at each step.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The launcher's splash sends a user without a session to the welcome screen,
 * where the demo account logs in and home opens with its tabs and the "Sessions" launcher
 * shortcut; a stored session goes straight home; a deep link picks the tab, through the login too.
 * A dynamic link's zone code becomes the zone deep link. In-app messages are held
 * back from the splash and the welcome screen, and allowed at home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends BackendTest {

    /**
     * SmartLockManager.getInstance returns one shared instance for the app, so a credential saved
     * by another test could otherwise log the welcome screen in by itself.
     */
    @Before
    public void noSmartLockSignIn() {
        SmartLockManager.getInstance(app).disableAutoSignIn();
    }

    private static Intent fromSplash(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = Screens.nextStarted(splash);
        assertNotNull(next);
        return next;
    }

    @Test
    public void fromTheLauncherTheDemoAccountLogsInAndReachesHome() {
        Intent welcome = fromSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(LoginActivity.class.getName(), welcome.getComponent().getClassName());
        // Suppression is checked just after the splash hands over, when the welcome screen comes
        // next.
        assertTrue(FirebaseInAppMessaging.getInstance().areMessagesSuppressed());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, welcome).setup().get();
        login.findViewById(R.id.activity_welcome_login).performClick();
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        idleUntil(() -> dialog.getView() != null);
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("demo@example.com");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("Parking123");
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
        Intent home = Screens.nextStarted(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertFalse(main.isFinishing());
        // Building MainActivity should lift the suppression that the earlier screens set.
        assertFalse(FirebaseInAppMessaging.getInstance().areMessagesSuppressed());
        assertNotNull(main.findViewById(R.id.navigation));
        // get(0) expects the sessions shortcut to come first among the dynamic shortcuts once home
        // has been created.
        assertEquals("shortcut_to_sessions",
                app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void leavingTheSplashBrieflyStillReachesTheWelcomeScreen() {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Pausing and resuming just after setup stands for the user leaving briefly; the splash is
        // still expected to forward to the welcome screen afterwards.
        splash.pause().resume();

        Intent welcome = Screens.nextStarted(splash.get());
        assertNotNull(welcome);
        assertEquals(LoginActivity.class.getName(), welcome.getComponent().getClassName());
    }

    @Test
    public void aStoredSessionGoesStraightHome() {
        logIn();
        Intent home = fromSplash(new Intent(Intent.ACTION_MAIN));

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // With a stored session the splash hands home the user's properties, which arrive as the
        // UserProperties extra.
        assertNotNull(home.getParcelableExtra("UserProperties"));
    }

    @Test
    public void aDeepLinkOpensItsTabAfterTheLogin() {
        Intent welcome = fromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("zaltevel://sessions")));
        assertEquals(LoginActivity.class.getName(), welcome.getComponent().getClassName());
        // Without a session, the sessions link is kept as a flag on the welcome intent so the tab
        // can open after login.
        assertTrue(welcome.getBooleanExtra("tag_goto_sessions_page", false));

        logIn();
        // The second half repeats the check with a session and a zone link; the zone number from
        // the path arrives as showZoneActivity.
        Intent home = fromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("zaltevel://zone/1001")));
        assertEquals("1001", home.getStringExtra("showZoneActivity"));
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void aDynamicLinkWithAZoneCodeOpensTheZone() {
        logIn();
        // The zone code sits in the nested link's zoneid=1002 segment, which is passed encoded as
        // the link query parameter.
        Uri dynamicLink = Uri.parse("https://parking.page.link/").buildUpon()
                .appendQueryParameter("link", "https://www.parking.example/zoneid=1002").build();
        Intent home = fromSplash(new Intent(Intent.ACTION_VIEW, dynamicLink));

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1002", home.getStringExtra("showZoneActivity"));
    }

    @Test
    public void aDynamicLinkEndingWithTheZoneCodeStillOpensHome() {
        logIn();
        Uri dynamicLink = Uri.parse("https://parking.page.link/").buildUpon()
                .appendQueryParameter("link", "https://www.parking.example/zoneid").build();
        Intent home = fromSplash(new Intent(Intent.ACTION_VIEW, dynamicLink));

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("showZoneActivity"));
    }
}
