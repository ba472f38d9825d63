/*
 * Each test builds a fresh BiometricViewModel2 through AppViewModelFactory with a
 * FingerprintLoginManager, calls login and awaits the PerformLoginReturn. The cases are password
 * success, PIN login by mobile number, a wrong password, and lockout after repeated failures. The
 * tests check SessionManager's logged-in state where it matters.
 */
package co.uk.zaltevel.android.viewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider;
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;
import co.uk.zaltevel.android.testing.BackendTest;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The login sheet's view model logs in with a password or a 4-digit PIN through
 * LoginAction (POST {oAuthUrl}auth/v1/pword) and turns refusals into error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricViewModel2Test extends BackendTest {

    private PerformLoginReturn logIn(String username, String password) {
        // A new view model is built for each attempt, so the lockout counted below persists across
        // separate view models.
        BiometricViewModel2 viewModel = new AppViewModelFactory(app, new FingerprintLoginManager(
                new FingerprintStorageManager(app), new FingerprintCipherProvider(), new FingerprintEncoder()))
                .create(BiometricViewModel2.class);
        return await(viewModel.login(username, password));
    }

    @Test
    public void passwordLoginStartsTheSession() {
        PerformLoginReturn result = logIn("demo@example.com", "Parking123");

        assertTrue(result.isSuccess());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void pinLoginWithTheMobileNumber() {
        // A mobile number as the username with a four-digit secret takes the PIN route.
        assertTrue(logIn("07700900123", "1234").isSuccess());
    }

    @Test
    public void wrongPasswordIsInvalidCredentials() {
        PerformLoginReturn result = logIn("demo@example.com", "Wrong4567");

        assertFalse(result.isSuccess());
        // Code 3 goes with the wrong-credentials message, and the session must stay logged out.
        assertEquals(3, result.getErrorCode());
        assertEquals("The mobile number, e-mail or password is not correct", result.getErrorMessage());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }

    /** Five refusals lock the account: then even the right PIN gets code 2 (account locked). */
    @Test
    public void repeatedFailuresLockTheAccount() {
        // The first four refusals return code 3; the fifth wrong attempt already returns 2, so the
        // lock counts that fifth failure itself.
        for (int i = 0; i < 4; i++) {
            assertEquals(3, logIn("07700900789", "0000").getErrorCode());
        }
        assertEquals(2, logIn("07700900789", "0000").getErrorCode());
        // 4321 is this account's right PIN, yet it still gets code 2 while the account is locked.
        PerformLoginReturn locked = logIn("07700900789", "4321");

        assertEquals(2, locked.getErrorCode());
        assertEquals("Your account is locked. Reset your password to unlock it.", locked.getErrorMessage());
    }
}
