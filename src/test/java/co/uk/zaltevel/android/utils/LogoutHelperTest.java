/*
 * Drives the logout path from the Account tab of a started MainActivity. It waits for the logout
 * button, checks that dynamic launcher shortcuts exist, then taps the button and the confirm
 * dialog's positive button. Finally it follows the next started activity and checks where it goes,
 * its clear-task flag, the session state and the shortcut list.
 */
package co.uk.zaltevel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.LoginActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * "Log out" on the Account tab, once confirmed, ends the session, removes the launcher
 * shortcuts and opens the welcome screen in a new task.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest extends BackendTest {

    @Test
    public void logOutFromTheAccountTab() {
        logIn();
        Intent accountTab = new Intent(app, MainActivity.class).putExtra("ShowAccountTab", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, accountTab).setup().get();
        // The logout button may not exist straight after setup, so the test idles until it does;
        // clicking earlier would throw on a null view.
        idleUntil(() -> home.findViewById(R.id.logout_button) != null);
        // Checking that shortcuts exist before logging out makes the empty check at the end prove
        // that logout removed them, not that there were none.
        assertFalse(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());

        home.findViewById(R.id.logout_button).performClick();
        // getLatestDialog gives the most recently shown dialog, which here is the confirmation
        // opened by the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();

        // nextStarted runs the main looper with its clock moving until home starts an activity, so
        // delayed logout work runs before the checks.
        Intent welcome = Screens.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), welcome.getComponent().getClassName());
        // A bitwise test of the flags: the welcome screen must clear the old task, so back cannot
        // return to the logged-in home.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        assertTrue(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    }
}
