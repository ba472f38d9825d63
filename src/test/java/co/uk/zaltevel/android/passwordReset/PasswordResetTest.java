package co.uk.zaltevel.android.passwordReset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.model.response.AccountCapabilities;
import api.model.response.ResetTokenResponse;
import api.model.response.VerifyChallengeResponse;
import app.account.request.PasswordResetRequest;
import app.account.request.VerifyTokenRequest;
import app.api.manager.request.ListRequest;
import app.api.manager.request.NameRequest;
import app.api.manager.request.UpdateRequest;
import co.uk.zaltevel.android.checkout.LoginAction;
import co.uk.zaltevel.android.testing.BackendTest;
import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException;
import rx.Observable;

/**
 * The in-app reset (look the account up, get a code by SMS, confirm it, set a new
 * password) and giving up to delete (archive) the account, through the verification services and
 * requests the reset steps use.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends BackendTest {

    /** The error a refused request ends with (the server answers 4xx). */
    private static ZalteVelApiException refusal(Observable<?> request) {
        // ZalteVelApiException must be unchecked, since first declares no checked exception. Any
        // other error passes straight through, and a request that succeeds fails the test here.
        try {
            first(request);
        } catch (ZalteVelApiException e) {
            return e;
        }
        throw new AssertionError("the request was not refused");
    }

    @Test
    public void resetBySmsSetsANewPassword() {
        // The lookup by phone number must report an email address before a reset is attempted.
        AccountCapabilities account = first(new NameRequest(app, "07700900123").execute());
        assertTrue(account.getAvailableEmailAddress());

        VerificationService service = new DefaultVerificationService();
        ResetTokenResponse sent = first(service.verifyCode(app, "sms", "07700900123", null));
        assertTrue(sent.isSuccess());
        // No SMS is sent in tests; the backend records the code it would have sent.
        String code = backend.lastCodeSentTo("07700900123");
        // The user token from the send step ties the code to this reset, and the verify token that
        // comes back proves the code was right.
        VerifyChallengeResponse verified = first(service.postResetCode(Integer.parseInt(code), app, sent.getUserToken(), 1));
        assertTrue(verified.isSuccess());

        PasswordResetRequest request = new PasswordResetRequest();
        request.setUserToken(sent.getUserToken());
        request.setVerifyToken(verified.getVerifyToken());
        request.setNewPassword("NewPass2024");
        request.setNewPasswordConfirm("NewPass2024");
        assertTrue(first(new UpdateRequest(app, request).execute()).isSuccess());

        // The reset reached the demo account: its old password is now refused with 400, and the
        // new one logs in.
        assertEquals(400, refusal(new LoginAction(app, "demo@example.com", "Parking123").login()).getStatusCode());
        assertTrue(first(new LoginAction(app, "demo@example.com", "NewPass2024").login()).isSuccess());
    }

    @Test
    public void wrongCodeLeavesAttempts() {
        VerificationService service = new DefaultVerificationService();
        ResetTokenResponse sent = first(service.verifyCode(app, "sms", "mfa@example.com", null));
        // Code 1 is expected not to match the code the backend sent.
        ZalteVelApiException refused = refusal(service.postResetCode(1, app, sent.getUserToken(), 1));

        assertEquals(400, refused.getStatusCode());
        assertEquals("The code is not correct", co.uk.zaltevel.android.utils.UiUtils.extractApiErrorMessage(refused));
    }

    @Test
    public void deleteFromTheResetFlowArchivesTheAccount() {
        VerificationService service = new DeleteAccountVerificationService();
        ResetTokenResponse sent = first(service.verifyCode(app, "sms", "07700900789", null));
        assertTrue(sent.isSuccess());
        assertNotNull(sent.getUserToken());
        String code = backend.lastCodeSentTo("07700900789");
        VerifyChallengeResponse verified = first(service.postResetCode(Integer.parseInt(code), app, sent.getUserToken(), 1));
        assertTrue(verified.isSuccess());

        VerifyTokenRequest archive = new VerifyTokenRequest();
        archive.setUserToken(sent.getUserToken());
        archive.setVerifyToken(verified.getVerifyToken());
        assertTrue(first(new ListRequest(app, archive).execute()).isSuccess());

        assertEquals(400, refusal(new LoginAction(app, "07700900789", "4321").login()).getStatusCode());
    }
}
