package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import co.uk.zaltevel.android.dialogs.LoginDialog;
import co.uk.zaltevel.android.managers.SmartLockManager;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.FingerprintSensor;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.Views;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * On a device with a fingerprint enrolled, a PIN login offers fingerprint login; the
 * accepted finger seals the credential with a Keystore key, and the next start of the welcome
 * screen prompts by itself and logs in through the backend with the stored credential.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginTest extends BackendTest {

    @Before
    public void fingerprintEnrolledOnTheDevice() {
        SmartLockManager.getInstance(app).disableAutoSignIn();
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        // a normal permission, granted when the app is installed (the manifest asks for it)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    }

    /** Logs in with the demo PIN on the sheet and accepts the offer to enrol; returns home's intent. */
    private Intent enrolAfterPinLogin() {
        LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
        welcome.findViewById(R.id.activity_welcome_login).performClick();
        LoginDialog dialog = (LoginDialog) welcome.getSupportFragmentManager()
                .findFragmentByTag(LoginDialog.class.getSimpleName());
        idleUntil(() -> dialog.getView() != null);
        ((EditText) dialog.getView().findViewById(R.id.phoneEditText)).setText("07700900123");
        ((EditText) dialog.getView().findViewById(R.id.passwordEditText)).setText("1234");
        dialog.getView().findViewById(R.id.login_dialog_login).performClick();
        promptShown();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return Screens.nextStarted(welcome);
    }

    private static void promptShown() {
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void enrolledFingerprintLogsInOnTheNextStart() {
        assertEquals(MainActivity.class.getName(), enrolAfterPinLogin().getComponent().getClassName());
        SessionManager.getInstance(app).clearSession();

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        promptShown();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        assertEquals(MainActivity.class.getName(), Screens.nextStarted(next).getComponent().getClassName());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    /** A finger that isn't recognised logs no one in and says so; the prompt stays for another try. */
    @Test
    public void unrecognisedFingerIsReported() {
        enrolAfterPinLogin();
        SessionManager.getInstance(app).clearSession();

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        promptShown();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idleUntil(() -> Views.withText(next.getWindow().getDecorView(), "not recognised") != null);

        assertNotNull(Views.withText(next.getWindow().getDecorView(), "Fingerprint not recognised. Try again."));
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    /**
     * Another fingerprint enrolled on the device invalidates the key: the welcome screen shows no
     * prompt, logs no one in, and drops the key so that a new one is made next time.
     */
    @Test
    public void keyInvalidatedByANewFingerprintIsDropped() throws Exception {
        enrolAfterPinLogin();
        SessionManager.getInstance(app).clearSession();
        FingerprintSensor.enrolAnotherFingerprint();

        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias("co.uk.zaltevel.android"));
    }
}
