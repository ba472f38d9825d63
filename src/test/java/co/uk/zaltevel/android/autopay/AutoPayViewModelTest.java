/*
 * Calls AutoPayViewModel directly, with no AutoPay screen. turnOn logs in, loads the usable cards
 * the way the AutoPay screen does, selects one, and activates AutoPay for operator 8. Each test
 * then reads the registration back from the server. Outcomes arrive as LiveData that outcome polls
 * until it leaves Result.NONE. The @After turnOff deletes every registration, so the next test's
 * turnOn meets none and the duplicate test sees only its own.
 */
package co.uk.zaltevel.android.autopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import api.model.response.GetAutoPayRegistrationsResponse;
import api.model.response.PaymentMethodsResponse;
import app.account.model.AutoPayRegistration;
import app.account.model.PaymentCard;
import app.api.AutoPayRegistrationRequest;
import app.api.DeleteAutoPayRequest;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * Turning AutoPay on and changing its vehicles through AutoPayViewModel: the
 * card is checked with a zero-value authorisation after the 3-D Secure set-up, then the
 * registration is sent, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPayViewModelTest extends BackendTest {

    /** Operator 8 offers AutoPay in the stand-in's data (the "qpark_operator_id" default). */
    private static final int OPERATOR = 8;

    /**
     * Set by turnOn and reused by the tests for their follow-up calls, so every test must call
     * turnOn first.
     */
    private AutoPayViewModel viewModel;
    private Activity activity;

    private PaymentCard chooseCard(String id) {
        // the cards AutoPay can use, loaded as the AutoPay screen loads them
        PaymentMethodsResponse cards = first(new CountryAuthFunc(viewModel).call(new AutoPayViewModel.AutoPayState()));
        for (PaymentCard card : cards.getPaymentCards()) {
            if (id.equals(card.getCardId())) {
                viewModel.selectPaymentCard(card);
            }
        }
        // The view model's own selection is returned rather than the loop variable, so the card
        // used later is the one selectPaymentCard stored.
        return viewModel.getSelectedCard().getValue();
    }

    private Result outcome(LiveData<Result> result) {
        // Result.NONE marks an operation still in progress; any other value is its outcome.
        waitUntil(() -> result.getValue() != Result.NONE);
        return result.getValue();
    }

    private AutoPayRegistration registration() {
        // Only operator 8's registrations are asked for; get(0) assumes turnOn created one.
        GetAutoPayRegistrationsResponse response = first(new AutoPayRegistrationRequest(app, OPERATOR).execute());
        return response.getRegistrations().get(0);
    }

    private void turnOn() {
        logIn();
        viewModel = new AutoPayViewModel(app);
        // activateAutoPay takes an Activity, so a plain one is built for it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentCard card = chooseCard("C3001");
        Result result = outcome(viewModel.activateAutoPay(OPERATOR, new ArrayList<>(Arrays.asList("AB12CDE")), card, activity));
        // DEFAULT is the success outcome for activation.
        assertSame(Result.DEFAULT, result);
    }

    /** The stand-in keeps its state for the class: each test leaves AutoPay off again. */
    @After
    public void turnOff() {
        // A null operator lists registrations of every operator, so nothing is left behind
        // whichever operator a test used.
        GetAutoPayRegistrationsResponse response = first(new AutoPayRegistrationRequest(app, null).execute());
        for (AutoPayRegistration registration : response.getRegistrations()) {
            first(new DeleteAutoPayRequest(app, registration.getAutoPayId()).execute());
        }
    }

    @Test
    public void turningAutoPayOnChecksTheCardAndRegistersTheTickedVehicles() {
        turnOn();

        AutoPayRegistration registration = registration();
        assertEquals(1, registration.getVehicles().size());
        assertEquals("AB12CDE", registration.getVehicles().get(0).getVrm());
        assertEquals("C3001", registration.getPaymentMethod().getCardId());
    }

    @Test
    public void managingAutoPayChangesItsVehicles() {
        turnOn();
        // The id of the registration turnOn created, so the next call changes it rather than
        // adding another.
        int autoPayId = registration().getAutoPayId();

        // The full new list of plates is sent, including the one already registered.
        Result result = outcome(viewModel.activateAutoPayWithVehicles(autoPayId,
                new ArrayList<>(Arrays.asList("AB12CDE", "XY65ZZZ")), viewModel.getSelectedCard().getValue(), activity));

        assertSame(Result.DEFAULT, result);
        assertEquals(2, registration().getVehicles().size());
    }

    @Test
    public void aSecondRegistrationWithTheSameOperatorIsRefusedWithTheServersMessage() {
        turnOn();

        Result result = outcome(viewModel.activateAutoPay(OPERATOR, new ArrayList<>(Arrays.asList("XY65ZZZ")),
                viewModel.getSelectedCard().getValue(), activity));

        // A second activation for the same operator comes back as EMPTY, and its label carries the
        // server's message.
        assertEquals(Result.EMPTY, result);
        assertEquals("You already have AutoPay with this operator", result.getLabel());
    }
}
