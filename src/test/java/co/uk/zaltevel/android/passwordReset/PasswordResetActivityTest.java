/*
 * Drives PasswordResetActivity through the fragments it swaps into R.id.container. The e-mail from
 * the intent is submitted, then the code the backend records as sent to it is typed in. A new
 * password is set, and the success step finishes the activity. The result hands the account back
 * as the MobileNumber extra with RESULT_FIRST_USER. A real login with the new password shows that
 * the change reached the backend. The second test pauses and resumes right after the lookup starts
 * and expects the code step to still appear.
 */
package co.uk.zaltevel.android.passwordReset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.checkout.LoginAction;
import co.uk.zaltevel.android.passwordReset.fragments.PasswordResetSuccessFragment;
import co.uk.zaltevel.android.passwordReset.fragments.SetPasswordFragment;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The reset screen takes the account's e-mail, has a code e-mailed, reads it, takes a new
 * password and hands the account back to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest extends BackendTest {

    @Test
    public void resetByEmailCode() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class,
                PasswordResetActivity.Companion.createIntent(app, null, "demo@example.com")).setup().get();
        // The e-mail is already in the intent, so next is clicked once the first step's input
        // exists, with nothing typed.
        idleUntil(() -> activity.findViewById(R.id.accountInputEditText) != null);
        activity.findViewById(R.id.nextButton).performClick();
        // Waits both for the backend to have sent a code and for the code step to be shown.
        idleUntil(() -> backend.lastCodeSentTo("demo@example.com") != null
                && activity.findViewById(R.id.verificationCodeInputEditText) != null);

        // only the delete flow's code step shows "Delete account"
        assertEquals(View.GONE, activity.findViewById(R.id.deleteButton).getVisibility());
        ((EditText) activity.findViewById(R.id.verificationCodeInputEditText)).setText(backend.lastCodeSentTo("demo@example.com"));
        // Next is only enabled after a code is entered, so the test waits for it before clicking.
        idleUntil(() -> activity.findViewById(R.id.nextButton).isEnabled());
        activity.findViewById(R.id.nextButton).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SetPasswordFragment);
        // Runs the pending main-thread work of the password step before its rule text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Have at least 8 characters", ((TextView) activity.findViewById(R.id.mustHaveEnoughChars)).getText().toString());
        ((EditText) activity.findViewById(R.id.passwordInputEditText)).setText("Renewed2024");
        activity.findViewById(R.id.nextButton).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PasswordResetSuccessFragment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The success step's next button ends the screen with the result.
        activity.findViewById(R.id.nextButton).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals("demo@example.com", shadowOf(activity).getResultIntent().getStringExtra("MobileNumber"));
        // Logging in with the new password through LoginAction must succeed.
        assertTrue(first(new LoginAction(app, "demo@example.com", "Renewed2024").login()).isSuccess());
    }

    @Test
    public void leavingBrieflyWhileTheAccountIsLookedUpStillReachesTheCodeStep() {
        ActivityController<PasswordResetActivity> controller = Robolectric.buildActivity(PasswordResetActivity.class,
                PasswordResetActivity.Companion.createIntent(app, null, "demo@example.com")).setup();
        PasswordResetActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.accountInputEditText) != null);
        activity.findViewById(R.id.nextButton).performClick();
        // Pauses and resumes while the account lookup is still in flight; the code step must still
        // be reached afterwards.
        controller.pause().resume();

        idleUntil(() -> activity.findViewById(R.id.verificationCodeInputEditText) != null);
        assertNotNull(activity.findViewById(R.id.verificationCodeInputEditText));
    }
}
