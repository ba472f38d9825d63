/*
 * check() fills the view model's contact details, submits both availability checks and awaits both
 * results. The first test expects a seeded mobile and e-mail to be taken. The second expects new
 * ones to be free, asks for a code with DetailRequest and reads the code the backend recorded. It
 * then registers with CheckoutRequest.
 */
package co.uk.zaltevel.android.viewModels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.model.response.AuthenticatedUserResponse;
import app.account.request.MobileRequest;
import app.account.request.PutUserRequest;
import app.api.manager.request.CheckoutRequest;
import app.api.manager.request.DetailRequest;
import co.uk.zaltevel.android.testing.BackendTest;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Registration checks that the mobile number and the e-mail are free
 * (POST /identifier/availability), has a code sent to the number (POST /mobile/verificationcode)
 * and creates the account with it (POST user), whose reply starts the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUpdateViewModelTest extends BackendTest {

    private ContactUpdateViewModel check(String mobile, String email) {
        ContactUpdateViewModel viewModel = new ContactUpdateViewModel(app);
        PutUserRequest details = new PutUserRequest();
        details.setMobile(mobile);
        details.setEmail(email);
        // The contact details are set before either submit, since both checks work from the values
        // held here.
        viewModel.getContactDetails().setValue(details);
        viewModel.submitPhoneVerification();
        viewModel.submitEmailVerification();
        // Both results are awaited, so the tests can read settled values afterwards through
        // getValue().
        await(viewModel.getPhoneResult());
        await(viewModel.getEmailResult());
        return viewModel;
    }

    @Test
    public void identifiersInUseAreNotAvailable() {
        ContactUpdateViewModel viewModel = check("07700900123", "mfa@example.com");

        assertFalse(viewModel.getPhoneResult().getValue().getAvailable());
        assertFalse(viewModel.getEmailResult().getValue().getAvailable());
    }

    @Test
    public void newAccountWithTheTextedCode() {
        ContactUpdateViewModel viewModel = check("07700900555", "new@example.com");
        assertTrue(viewModel.getPhoneResult().getValue().getAvailable());
        assertTrue(viewModel.getEmailResult().getValue().getAvailable());

        MobileRequest mobile = new MobileRequest();
        mobile.setMobile("07700900555");
        assertTrue(first(new DetailRequest(app, mobile).execute()).getSuccess());
        // The view model's own PutUserRequest gains a password and code, so registration uses
        // exactly the mobile and e-mail that were checked.
        PutUserRequest registration = viewModel.getContactDetails().getValue();
        registration.setPassword("Welcome2024");
        // The code is the last one the backend sent to this number, which is the one DetailRequest
        // asked for just above.
        registration.setVerifyCode(backend.lastCodeSentTo("07700900555"));
        AuthenticatedUserResponse created = first(new CheckoutRequest(app, registration).execute());

        assertTrue(created.getSuccess());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }
}
