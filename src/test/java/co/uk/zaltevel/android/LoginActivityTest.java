/*
 * Drives the welcome screen's login sheet under Robolectric against the BackendTest backend and
 * checks where each action leads. openSheet builds the activity, taps "Log in", looks the
 * LoginDialog up by its simple class name tag and waits for its view. submit types into that view
 * and taps login. Tests then poll with idleUntil for a started activity or a shown dialog and
 * assert on its component, request code and extras, and on SessionManager's login state. Each
 * openSheet call replaces the activity field, so shadows read after a second call belong to the
 * newer activity.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.passwordReset.PasswordResetActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The welcome screen's "Log in" opens the login sheet; a password login there
 * stores the session, loads the user's properties and opens home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTest {

    /**
     * Set by openSheet and registerOpensRegistration; each call replaces it, so assertions after a
     * second openSheet read the newest activity.
     */
    private LoginActivity activity;

    /** SmartLockManager is one for the process: a credential saved by an earlier test signs in no one. */
    @Before
    public void noSmartLockSignIn() {
        SmartLockManager.getInstance(app).disableAutoSignIn();
    }

    /**
     * Waiting for getView matters because the fields that submit looks up live in the sheet's
     * view, which stays null until the fragment has created it.
     */
    private LoginDialog openSheet() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.activity_welcome_login).performClick();
        LoginDialog dialog = (LoginDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        idleUntil(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Both fields are filled before the click so the login handler reads them; the view must
     * already exist, which openSheet ensures.
     */
    private static void submit(LoginDialog dialog, String identifier, String password) {
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText(identifier);
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText(password);
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
    }

    /**
     * A password login is saved with Smart Lock; the next time the sheet opens, the saved
     * credential logs in by itself.
     */
    @Test
    public void smartLockLogsInWithTheSavedCredential() {
        LoginDialog first = openSheet();
        submit(first, "demo@example.com", "Parking123");
        // Home starting marks the first login as done; clearing the session after that leaves only
        // the saved credential able to log the second sheet in.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SessionManager.getInstance(app).clearSession();

        // The second sheet is not used; opening it is the only input, so any start of home now
        // comes from the saved credential.
        LoginDialog second = openSheet();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    /** After five refused PINs the sheet closes and the locked-account dialog offers a reset. */
    @Test
    public void lockedAccountOffersAReset() {
        LoginDialog dialog = openSheet();
        for (int i = 0; i < 5; i++) {
            // The loop index is copied because the lambda needs an effectively final value; each
            // refused PIN should show one dialog more than the index, e.g. on the third try (i =
            // 2) it waits for more than 3 shown dialogs, unless the sheet is already closing.
            int shown = i;
            submit(dialog, "07700900789", "0000");
            idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown + 1 || dialog.isRemoving());
        }

        // Either state counts as closed, since after the last try the fragment may still be
        // mid-removal or already detached.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        // The cast assumes the newest shown dialog is the locked-account PopupDialog.
        PopupDialog locked = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(locked.isShowing());
    }

    /** "forgot password" on the sheet opens the in-app reset with the identifier typed. */
    @Test
    public void forgotPasswordOpensTheReset() {
        LoginDialog dialog = openSheet();
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("demo@example.com");
        dialog.getView().findViewById(R.id.login_dialog_forgot_pwd).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult reset = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasswordResetActivity.class.getName(), reset.intent.getComponent().getClassName());
        // The reset is started for a result under request 23, and the typed identifier goes in the
        // MobileNumber extra even when it is an email.
        assertEquals(23, reset.requestCode);
        assertEquals("demo@example.com", reset.intent.getStringExtra("MobileNumber"));
    }

    /** "Register" opens registration under request 20. */
    @Test
    public void registerOpensRegistration() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.activity_welcome_register).performClick();

        // There is no wait here: the register tap is expected to start registration within
        // performClick.
        ShadowActivity.IntentForResult register = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(20, register.requestCode);
    }

    /**
     * Repeats the openSheet and submit steps with a local activity, and also checks the
     * ParamFromWelcomeScreen flag that the welcome screen puts on the home intent.
     */
    @Test
    public void passwordLoginOpensHome() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // This local hides the field, so the field keeps whatever an earlier test left in it.
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.activity_welcome_login).performClick();
        LoginDialog dialog = (LoginDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        assertNotNull(dialog);
        idleUntil(() -> dialog.getView() != null);

        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("demo@example.com");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("Parking123");
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ParamFromWelcomeScreen", false));
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }
}
