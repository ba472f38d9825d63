/*
 * Builds OperatorRegistrationViewModel for operator "8" before and after a direct AutoPay
 * registration through RegisterAutoPayRequest. The same load then reports not set up and then set
 * up. Each instance is loaded once, with a fresh one used after registering.
 */
package co.uk.zaltevel.android.newbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.account.request.PostAutoPayRegistrationRequest;
import app.api.RegisterAutoPayRequest;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The AutoPay offer inside booking: for the zone's operator, the view model behind
 * FragmentAutopay offers the set-up until the driver has AutoPay there, then reports it set up.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorRegistrationViewModelTest extends BackendTest {

    @Test
    public void autoPayIsOfferedUntilTheDriverRegistersWithTheOperator() {
        logIn();
        OperatorRegistrationViewModel offer = new OperatorRegistrationViewModel(app, "8");
        offer.load();
        // Before registering, success is false, the operator code holds the operator's name, and
        // no suspended operator is reported.
        assertFalse(await(offer.getSuccess()));
        assertEquals("Northgate Parking Ltd", offer.getOperatorCode().getValue());
        assertNull(offer.getSuspendedOperator().getValue());

        // Registers vehicle AB12CDE with operator 8 through the API, bypassing the screens, so
        // that only the view model's reading is tested.
        assertTrue(first(new RegisterAutoPayRequest(app, new PostAutoPayRegistrationRequest(8,
                new ArrayList<>(Collections.singletonList("AB12CDE")), "C3001")).execute()).isSuccess());

        OperatorRegistrationViewModel afterwards = new OperatorRegistrationViewModel(app, "8");
        afterwards.load();
        assertTrue(await(afterwards.getSuccess()));
    }
}
