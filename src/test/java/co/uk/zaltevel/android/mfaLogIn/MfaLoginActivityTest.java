/*
 * Drives the MFA login from start to finish against the backend of BackendTest. The login dialog
 * on LoginActivity starts MfaLoginActivity for a result, and the test builds that screen from the
 * captured intent. It then picks a method, types the code the backend recorded as sent, and passes
 * the result back to LoginActivity so it goes on to MainActivity. A second test builds
 * MfaLoginActivity straight from an MfaBundle whose token the backend does not know. It checks
 * that the failing code request shows the expiry dialog, both with one option and after a pick
 * from two.
 */
package co.uk.zaltevel.android.mfaLogIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import co.uk.zaltevel.android.LoginActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption;
import mfa.MfaBundle;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * A password login of an MFA account opens the MFA screen; the user picks text message,
 * gets the code and enters it; the screen answers 2024 and the login goes on to home.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaLoginActivityTest extends BackendTest {

    /** SmartLockManager is one for the process: a credential saved by an earlier test signs in no one. */
    @Before
    public void noSmartLockSignIn() {
        SmartLockManager.getInstance(app).disableAutoSignIn();
    }

    @Test
    public void codeByTextMessageFinishesTheLogin() {
        // setup() takes the activity through create, start and resume so its views exist; the
        // welcome login button then adds LoginDialog, which is looked up by its simple class name
        // as the tag.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_welcome_login).performClick();
        LoginDialog dialog = (LoginDialog) login.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        // The dialog's view only exists once its fragment transaction has run, so the test idles
        // until then before typing into it.
        idleUntil(() -> dialog.getView() != null);
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("mfa@example.com");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("Parking123");
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        // The login answer arrives after the click, so the test waits until LoginActivity has
        // started something for a result.
        idleUntil(() -> shadowLogin.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowLogin.getNextStartedActivityForResult();
        assertEquals(MfaLoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // Robolectric records a startActivityForResult in both the for-result queue and the plain
        // started queue; draining the plain one here leaves the home intent as the next one peeked
        // for later in the test.
        shadowLogin.getNextStartedActivity();

        // Building the MFA screen from the very intent LoginActivity sent gives it the bundle that
        // the password login produced.
        MfaLoginActivity mfa = Robolectric.buildActivity(MfaLoginActivity.class, forResult.intent).setup().get();
        RecyclerView methods = mfa.findViewById(R.id.method_list);
        // The account offers two methods, and the first row is clicked as the text message one, so
        // this depends on the order the list shows them in.
        idleUntil(() -> methods.getChildCount() == 2);
        methods.getChildAt(0).performClick();
        // Both must hold before typing: the backend has a code for the phone number, and the code
        // step's input has been shown.
        idleUntil(() -> backend.lastCodeSentTo("07700900456") != null && mfa.findViewById(R.id.verificationCodeInputEditText) != null);
        ((EditText) mfa.findViewById(R.id.verificationCodeInputEditText)).setText(backend.lastCodeSentTo("07700900456"));
        mfa.findViewById(R.id.submit_button).performClick();
        idleUntil(mfa::isFinishing);

        // 2024 is the result code the MFA screen finishes with on success, and the session must
        // already be logged in at that point.
        assertEquals(2024, shadowOf(mfa).getResultCode());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        // receiveResult matches the original request by the same intent, so LoginActivity gets its
        // onActivityResult with 2024 and the MFA screen's result intent.
        shadowLogin.receiveResult(forResult.intent, 2024, shadowOf(mfa).getResultIntent());
        idleUntil(() -> shadowLogin.peekNextStartedActivity() != null);
        Intent home = shadowLogin.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    /** The code request of an expired log-in fails, whether it is sent at once or after a method is picked. */
    @Test
    public void aFailedFirstCodeRequestIsShown() {
        // The backend knows no challenge by this token, so any code request made with it fails.
        MfaBundle bundle = new MfaBundle();
        bundle.setMfaToken("no-such-challenge");
        // With a single option there is nothing to pick, so the code request goes out as soon as
        // the screen is set up.
        bundle.setOptions(Collections.singletonList(new MfaOption("SMS", "Text message", "*******456")));
        Robolectric.buildActivity(MfaLoginActivity.class, MfaLoginActivity.createIntent(app, bundle)).setup();
        // A null "before" lets any shown dialog count.
        assertExpiredShownAfter(null);

        bundle.setOptions(Arrays.asList(new MfaOption("SMS", "Text message", "*******456"),
                new MfaOption("EMAIL", "E-mail", "m**@example.com")));
        // The same bundle, now with two options, makes the screen list them and wait for a pick.
        MfaLoginActivity mfa = Robolectric.buildActivity(MfaLoginActivity.class, MfaLoginActivity.createIntent(app, bundle)).setup().get();
        RecyclerView methods = mfa.findViewById(R.id.method_list);
        idleUntil(() -> methods.getChildCount() == 2);
        // The expiry dialog from the first screen may still be the latest one, so it is remembered
        // and the check waits for a newer dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        methods.getChildAt(0).performClick();
        assertExpiredShownAfter(first);
    }

    /**
     * Waits until a dialog other than before is the latest, then reads the text of its whole
     * window; the text doubles as the assertion message, so a failure shows what was displayed.
     */
    private static void assertExpiredShownAfter(Dialog before) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        String shown = Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("The log-in has expired"));
    }
}
