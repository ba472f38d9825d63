package co.uk.zaltevel.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.LoginActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Once the refresh token has expired too, home's first call gets a 401 that no refresh
 * mends; the session ends and the screen gives way to the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRedirectActionTest extends BackendTest {

    @Test
    public void anExpiredSessionSendsHomeBackToLogin() {
        logIn();
        // the user has let the app use the location: Home's Nearby page asks for nothing, so the
        // login screen is the only one it starts (the 401 may come back after the page is laid out)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        backend.advanceClock(31L * 24 * 60 * 60);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }
}
