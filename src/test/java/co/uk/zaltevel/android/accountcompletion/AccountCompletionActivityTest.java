/*
 * Both tests reach the completion screen through a real PIN login: the login activity opens its
 * dialog fragment, the phone and PIN are typed, and the intent the activity starts is checked and
 * returned. One test then fills e-mail, new password and the terms box, saves, and follows the
 * success screen to Home. The other pauses the activity right after saving and checks the success
 * screen still starts.
 */
package co.uk.zaltevel.android.accountcompletion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.uk.zaltevel.android.LoginActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * A PIN login of an account made by phone opens account completion; with an e-mail, a
 * password and the terms it logs in again and shows the success screen, which goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCompletionActivityTest extends BackendTest {

    /** SmartLockManager is one for the process: a credential saved by an earlier test signs in no one. */
    @Before
    public void noSmartLockSignIn() {
        // Each test needs the account still incomplete, since only then does the login lead to the
        // completion screen.
        restartBackend(); // a test completes the account
        SmartLockManager.getInstance(app).disableAutoSignIn();
    }

    /** Logs in with the PIN of the account made by phone and returns the completion screen's intent. */
    private Intent completionAfterPinLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_welcome_login).performClick();
        // findFragmentByTag returns null when no fragment has this tag, and dialog.getView() below
        // would then throw.
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        // The fragment's view exists only after the fragment manager runs its pending transaction,
        // so the main looper is run until it does.
        idleUntil(() -> dialog.getView() != null);
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("07700900789");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("4321");
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
        // The login answers asynchronously; peek leaves the intent queued, so
        // getNextStartedActivity below takes that same intent.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent completion = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountCompletionActivity.class.getName(), completion.getComponent().getClassName());
        // The PIN used to log in is handed on under "currentPassword", where the completion screen
        // can read it.
        assertEquals("4321", completion.getStringExtra("currentPassword"));
        return completion;
    }

    @Test
    public void incompleteAccountIsCompletedAfterLogin() {
        Intent completion = completionAfterPinLogin();
        AccountCompletionActivity activity = Robolectric.buildActivity(AccountCompletionActivity.class, completion).setup().get();
        ((EditText) activity.findViewById(R.id.ivr_reg_email)).setText("pat@example.com");
        ((EditText) activity.findViewById(R.id.passwordInputEditText)).setText("Complete2024");
        ((CheckBox) activity.findViewById(R.id.account_completion_checkbox)).setChecked(true);
        activity.findViewById(R.id.account_completion_save).performClick();
        // Saving goes through backend calls, so the test polls for the started activity instead of
        // reading it at once.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountCompletionSuccessActivity.class.getName(), success.getComponent().getClassName());

        AccountCompletionSuccessActivity done = Robolectric.buildActivity(AccountCompletionSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.continue_button).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started, so this guards the
        // component read below.
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void completionPausedWhileSavingStillLogsIn() {
        ActivityController<AccountCompletionActivity> controller =
                Robolectric.buildActivity(AccountCompletionActivity.class, completionAfterPinLogin()).setup();
        AccountCompletionActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.ivr_reg_email)).setText("pat@example.com");
        ((EditText) activity.findViewById(R.id.passwordInputEditText)).setText("Complete2024");
        ((CheckBox) activity.findViewById(R.id.account_completion_checkbox)).setChecked(true);
        activity.findViewById(R.id.account_completion_save).performClick();
        // Pausing right after the click puts the activity in the background while its save is
        // still under way; the success screen must start regardless.
        controller.pause();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertNotNull(success);
        assertEquals(AccountCompletionSuccessActivity.class.getName(), success.getComponent().getClassName());
    }
}
