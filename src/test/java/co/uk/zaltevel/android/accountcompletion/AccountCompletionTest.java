package co.uk.zaltevel.android.accountcompletion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.model.response.SecurityPreferencesResponse;
import app.account.model.CountryRequest;
import app.account.request.AccountUpdateRequest;
import app.api.AccountUpdateCall;
import app.api.GetParkingSessionRequest;
import co.uk.zaltevel.android.checkout.LoginAction;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * An account made by phone logs in with its PIN, is found incomplete, gets an e-mail and a
 * password (PUT /user/essentialdata, confirmed with the PIN) and logs in again with the stored
 * number and the new password, as the account completion screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCompletionTest extends BackendTest {

    @Test
    public void completedAccountLogsInWithItsNewPassword() {
        assertTrue(first(new LoginAction(app, "07700900789", "4321").login()).isSuccess());
        assertFalse(first(new GetParkingSessionRequest(app, "44").execute()).getUserProperties().getRegistrationComplete());

        AccountUpdateRequest update = new AccountUpdateRequest();
        update.setEmail("pat@example.com");
        update.setPassword("Complete2024");
        update.setCurrentPassword("4321");
        CountryRequest terms = new CountryRequest();
        terms.setCountryCode("GB");
        update.setOnlineTerms(terms);
        SecurityPreferencesResponse response = first(new AccountUpdateCall(app, update).execute());
        assertTrue(response.isSuccess());

        String phone = new AppPreferences(app).getPhone();
        assertTrue(first(new LoginAction(app, phone, "Complete2024").login()).isSuccess());
        assertTrue(first(new GetParkingSessionRequest(app, "44").execute()).getUserProperties().getRegistrationComplete());
    }
}
