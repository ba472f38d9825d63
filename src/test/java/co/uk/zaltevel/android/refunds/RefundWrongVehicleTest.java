/*
 * Books a High Street session, moves the backend clock past its end, and follows the wrong-vehicle
 * reason through the vehicle change to the success screen. The test builds each screen itself from
 * the intent the previous one started. It also hands the swap screen's result back by hand, since
 * Robolectric neither launches activities nor delivers results.
 */
package co.uk.zaltevel.android.refunds;

import static co.uk.zaltevel.android.testing.Views.textOf;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SwapVehicleActivity;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.SessionBookings;

/**
 * The "wrong vehicle" reason of a session that the refund centre lists, ended within the
 * grace period, offers the change of vehicle, made on the swap-vehicle screen; the refund centre
 * then shows the changed vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundWrongVehicleTest extends SessionBookings {

    @Test
    public void theVehicleIsChangedWithinTheGracePeriod() {
        logIn();
        // The session must end shortly before the refund centre is opened, or the change-vehicle
        // option does not appear.
        bookHour(0);
        backend.advanceClock(61 * 60);     // the hour ended a minute ago
        RefundReasonActivity reasons = RefundCentreTest.reasonsFor("High Street");
        RefundCentreTest.tapRow(reasons, R.id.reasons_list_recycler, "I entered the wrong vehicle");
        RefundReasonWrongVehicleActivity wrongVehicle = Robolectric.buildActivity(RefundReasonWrongVehicleActivity.class,
                Screens.nextStarted(reasons)).setup().get();
        // The wait gives up quietly; if the option never shows, the later steps fail instead.
        idleUntil(() -> wrongVehicle.findViewById(R.id.change_vehicle_layout).getVisibility() == View.VISIBLE);
        wrongVehicle.findViewById(R.id.change_vehicle_button).performClick();

        // The change was started for a result, so the intent comes from the for-result record,
        // which also lets receiveResult match it below.
        ShadowActivity.IntentForResult swap = shadowOf(wrongVehicle).getNextStartedActivityForResult();
        SwapVehicleActivity swapScreen = Robolectric.buildActivity(SwapVehicleActivity.class, swap.intent).setup().get();
        ((TextInputLayout) swapScreen.findViewById(R.id.vrm_input_layout)).getEditText().setText("XY65ZZZ");
        swapScreen.findViewById(R.id.save_button).performClick();
        // The save is confirmed in the dialog it opens before the swap screen answers RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idleUntil(() -> shadowOf(swapScreen).getResultCode() == Activity.RESULT_OK);

        shadowOf(wrongVehicle).receiveResult(swap.intent, shadowOf(swapScreen).getResultCode(), shadowOf(swapScreen).getResultIntent());
        RefundCentreSuccessfullyChangedVehicleActivity changed = Robolectric.buildActivity(
                RefundCentreSuccessfullyChangedVehicleActivity.class, Screens.nextStarted(wrongVehicle)).setup().get();
        assertTrue(textOf(changed.findViewById(R.id.vehicle)).contains("XY65ZZZ"));
    }
}
