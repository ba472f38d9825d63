/*
 * Fills the registration form, submits it and follows what the app starts next against the test
 * backend. The success test chains three screens: RegisterActivity starts VerifyMobileActivity for
 * a result, that intent builds the verify screen, and the code the backend records as texted to
 * the number is typed in. The second test uses a number the backend already holds and drives the
 * in-use dialog's listener directly.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import co.uk.zaltevel.android.testing.BackendTest;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The registration form checks the new identifiers, the mobile screen gets the texted
 * code and creates the account, and home opens with the new session.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BackendTest {

    @Test
    public void registrationWithTheTextedCode() {
        // All four inputs, including the terms box, are set before the tap, so the form's checks
        // see a complete entry.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.mobile_number)).setText("07700900555");
        ((EditText) register.findViewById(R.id.email)).setText("new@example.com");
        ((EditText) register.findViewById(R.id.passwordInputEditText)).setText("Welcome2024");
        ((CheckBox) register.findViewById(R.id.tos_privacy_checkbox)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        ShadowActivity shadowRegister = shadowOf(register);
        idleUntil(() -> shadowRegister.peekNextStartedActivityForResult() != null);
        Intent verify = shadowRegister.getNextStartedActivityForResult().intent;
        assertEquals(VerifyMobileActivity.class.getName(), verify.getComponent().getClassName());

        VerifyMobileActivity activity = Robolectric.buildActivity(VerifyMobileActivity.class, verify).setup().get();
        // The test waits for a code recorded for this exact number before reading it again for the
        // field; reading it earlier would type null.
        idleUntil(() -> backend.lastCodeSentTo("07700900555") != null);
        ((EditText) activity.findViewById(R.id.verify_mobile_code)).setText(backend.lastCodeSentTo("07700900555"));
        activity.findViewById(R.id.verify_mobile_verify).performClick();
        // Finishing the verify screen marks the end of account creation, and only then are the
        // session and the start of home checked.
        idleUntil(activity::isFinishing);

        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberInUseOffersLogInOrReset() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.mobile_number)).setText("07700900123");
        ((EditText) register.findViewById(R.id.email)).setText("other@example.com");
        ((EditText) register.findViewById(R.id.passwordInputEditText)).setText("Welcome2024");
        ((CheckBox) register.findViewById(R.id.tos_privacy_checkbox)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        // The listener is built here with the same activity and number instead of being taken from
        // the dialog, then clicked with button index 0; it is expected to set result 142 with the
        // number as AccountIdentifier.
        new DeclineAccountResultListener(register, "07700900123").onClick(org.robolectric.shadows.ShadowDialog.getLatestDialog(), 0);
        assertEquals(142, shadowOf(register).getResultCode());
        assertEquals("07700900123", shadowOf(register).getResultIntent().getStringExtra("AccountIdentifier"));
    }
}
