/*
 * Drives the AutoPay screens end to end under Robolectric against the backend that BackendTest
 * provides. Robolectric only records the activities a screen starts, so each step takes the
 * recorded intent and builds the next activity from it. The helpers chain in order: autoPayOption
 * taps the Account tab's row, openAutoPay builds AutoPayActivity and waits for its lists, tick
 * selects rows, and registrations reads back what the server stored. After each button press the
 * test checks the server side as well as the screen.
 */
package co.uk.zaltevel.android.autopay;

import static co.uk.zaltevel.android.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import api.model.response.GetAutoPayRegistrationsResponse;
import app.account.model.AutoPayRegistration;
import app.api.AutoPayRegistrationRequest;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.refunds.RefundCentreTest;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.Views;

/**
 * AutoPay from the Account tab: without AutoPay the option opens the onboarding page, whose
 * start button opens AutoPayActivity; a vehicle and the card are ticked and the card is checked
 * (zero-value auth, 3-D Secure) before the registration is sent; the operator's information page;
 * with AutoPay on, the option opens management, where AutoPay is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPayScreensTest extends BackendTest {

    /**
     * restartBackend comes before logIn so the session is made against reset data; the test
     * expects onboarding on the first tap, which depends on no registration being left over.
     */
    @Before
    public void fromSeed() {
        restartBackend();
        logIn();
    }

    /** The screen the Account tab's AutoPay option opens. */
    private Intent autoPayOption() {
        // A fresh MainActivity is built on each call with ShowAccountTab set, so the options list
        // shown is the Account tab's and reflects the registration state at that moment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ShowAccountTab", true)).setup().get();
        // getNextStartedActivity pops one recorded intent per call; popping until null discards
        // whatever MainActivity started during setup, so the intent read after the tap is the
        // row's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started earlier in the test are not this option's
        }
        RefundCentreTest.tapRow(main, R.id.account_options_recyclerview, "AutoPay");
        // The intent opens onboarding while no registration exists and AutoPayActivity with a
        // registration extra once one does, as the test checks on each call.
        return Screens.nextStarted(main);
    }

    /**
     * Both conditions are awaited: the content must be visible and the payment method list must
     * have at least one child. Without that wait, tick on the card row would find no view to
     * click.
     */
    private AutoPayActivity openAutoPay(Intent intent) {
        AutoPayActivity autoPay = Robolectric.buildActivity(AutoPayActivity.class, intent).setup().get();
        idleUntil(() -> autoPay.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE
                && ((RecyclerView) autoPay.findViewById(R.id.autopay_payment_method_list)).getChildCount() > 0);
        return autoPay;
    }

    private List<AutoPayRegistration> registrations() {
        // A null operator asks for every registration of the account rather than one operator's.
        GetAutoPayRegistrationsResponse response = first(new AutoPayRegistrationRequest(app, null).execute());
        return response.getRegistrations();
    }

    /**
     * The click goes to the parent of the view showing the text, that is the list row, rather than
     * to the text view itself.
     */
    private static void tick(Activity autoPay, int list, String text) {
        ((View) withText(autoPay.findViewById(list), text).getParent()).performClick();
    }

    @Test
    public void autoPayIsTurnedOnChangedAndTurnedOffFromTheAccountTab() {
        Intent onboardingIntent = autoPayOption();
        assertEquals(AutoPayOnboardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        AutoPayOnboardingActivity onboarding = Robolectric.buildActivity(AutoPayOnboardingActivity.class, onboardingIntent).setup().get();
        assertEquals("AutoPay", onboarding.getSupportActionBar().getTitle().toString());
        // The start button starts AutoPayActivity for a result, so its intent is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        onboarding.findViewById(R.id.autopay_button_active).performClick();
        AutoPayActivity autoPay = openAutoPay(shadowOf(onboarding).getNextStartedActivityForResult().intent);

        // the operator's information page
        autoPay.findViewById(R.id.qpark_more_info).performClick();
        Intent infoIntent = shadowOf(autoPay).getNextStartedActivity();
        AutopayInfoActivity info = Robolectric.buildActivity(AutopayInfoActivity.class, infoIntent).setup().get();
        RecyclerView locations = info.findViewById(R.id.autopay_locations_recycler);
        // The information page must list at least one location once it is set up.
        assertTrue(locations.getAdapter().getItemCount() > 0);

        // Activating with no vehicle ticked only shows the validation text under no_vehicles and
        // does not finish the screen.
        autoPay.findViewById(R.id.activate_autopay).performClick();
        assertEquals("Choose at least one vehicle.\n", Views.textOf(autoPay.findViewById(R.id.no_vehicles)));
        tick(autoPay, R.id.autopay_vehicle_list, "AB12CDE");
        tick(autoPay, R.id.autopay_payment_method_list, "1111");
        autoPay.findViewById(R.id.activate_autopay).performClick();
        // The card check and the registration run asynchronously; the screen sets RESULT_OK only
        // when both succeed, so the test polls for it.
        idleUntil(() -> shadowOf(autoPay).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(autoPay).getResultCode());
        assertEquals(1, registrations().size());

        // management: a second vehicle is added to the registration
        Intent management = autoPayOption();
        // With a registration present the option passes it as an extra, and AutoPayActivity then
        // manages it instead of creating one.
        assertTrue(management.hasExtra("registration"));
        AutoPayActivity manage = openAutoPay(management);
        tick(manage, R.id.autopay_vehicle_list, "XY65ZZZ");
        manage.findViewById(R.id.activate_autopay).performClick();
        idleUntil(() -> shadowOf(manage).getResultCode() == Activity.RESULT_OK);
        // Ticking the second plate and pressing activate updates the same registration, so there
        // is still one registration, now with two vehicles.
        assertEquals(2, registrations().get(0).getVehicles().size());

        // Turning AutoPay off asks for confirmation in a dialog; nothing is deleted until its
        // positive button is pressed.
        manage.findViewById(R.id.deactivate_autopay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();
        // Deletion is asynchronous, so the server is polled until it reports no registrations.
        idleUntil(() -> registrations().isEmpty());
        assertTrue(registrations().isEmpty());
    }
}
