/*
 * Runs the MFA flow against BackendTest's backend. challenge() logs in through the app's biometric
 * login view model to get the MFA bundle. Each MfaViewModel step returns LiveData, and a helper
 * waits on it through idleUntil until it leaves its loading state. The tests then assert on the
 * settled value. The success test reads the sent code back from the backend by phone number, while
 * the failure test sends a fixed wrong code.
 */
package viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.fingerprint.FingerprintCipherProvider;
import co.uk.zaltevel.android.fingerprint.FingerprintEncoder;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.fingerprint.FingerprintStorageManager;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.viewModels.AppViewModelFactory;
import co.uk.zaltevel.android.viewModels.BiometricViewModel2;
import mfa.OtpValidationResult;
import network.RequestStatus;
import storage.SessionStorage;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * A password login of an MFA account gets the challenge (error code 4 with the MFA
 * bundle); the MFA screen's view model has a code sent by the chosen method and checks it, and
 * the tokens it gets become the session.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaViewModelTest extends BackendTest {

    /**
     * The factory takes a fingerprint login manager, so one is built from real parts. Asserting
     * error code 4 makes a test fail here if the account does not get the MFA challenge.
     */
    private MfaViewModel challenge() {
        BiometricViewModel2 login = new AppViewModelFactory(app, new FingerprintLoginManager(
                new FingerprintStorageManager(app), new FingerprintCipherProvider(), new FingerprintEncoder()))
                .create(BiometricViewModel2.class);
        PerformLoginReturn result = await(login.login("mfa@example.com", "Parking123"));
        assertEquals(4, result.getErrorCode());
        MfaViewModel viewModel = new MfaViewModel(app);
        viewModel.setMfaBundle(result.getMfaBundle());
        return viewModel;
    }

    /**
     * Compares by identity with the loading value, so a LiveData with no value yet already counts
     * as settled and gives null.
     */
    private static <T> T settled(LiveData<T> data, T loading) {
        idleUntil(() -> data.getValue() != loading);
        return data.getValue();
    }

    private static OtpValidationResult checked(LiveData<OtpValidationResult> data) {
        // Null, or any result other than a StatusUpdate, ends the wait at once; a StatusUpdate
        // ends it only when its status is not LOADING.
        idleUntil(() -> !(data.getValue() instanceof OtpValidationResult.StatusUpdate)
                || ((OtpValidationResult.StatusUpdate) data.getValue()).getStatus() != RequestStatus.LOADING);
        return data.getValue();
    }

    @Test
    public void codeByTextMessageLogsIn() {
        MfaViewModel viewModel = challenge();
        assertTrue(viewModel.hasMultipleOptions());
        viewModel.selectedMethod().setValue(viewModel.options().get(0));
        assertEquals("SMS", viewModel.selectedMethod().getValue().getMethod());

        assertSame(RequestStatus.SUCCESS, settled(viewModel.requestCode(), RequestStatus.LOADING));
        String code = backend.lastCodeSentTo("07700900456");
        OtpValidationResult result = checked(viewModel.validateCode(code));

        assertSame(RequestStatus.SUCCESS, ((OtpValidationResult.StatusUpdate) result).getStatus());
        // Validation alone leaves the user logged out; the session appears only once the returned
        // credentials are saved and persisted.
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        SessionStorage storage = new SessionStorage(app);
        storage.saveCredentials(viewModel.loginData().credentials());
        storage.persist();
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        MfaViewModel viewModel = challenge();
        settled(viewModel.requestCode(), RequestStatus.LOADING);
        OtpValidationResult result = checked(viewModel.validateCode("000000"));

        RequestStatus status = ((OtpValidationResult.StatusUpdate) result).getStatus();
        assertSame(RequestStatus.ERROR, status);
        assertEquals(101, status.getErrorCode());
        assertEquals("The code is not correct", status.getErrorMessage());
    }
}
