/*
 * Changes a running session's vehicle through the swap screen. After an hour's booking the
 * activity is opened on the active session, and once its save button is shown a registration is
 * typed, saved and confirmed in the dialog. The test then lists the active session again and reads
 * its first vehicle.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/** The vehicle of a running session is changed to the account's other one. */
@RunWith(RobolectricTestRunner.class)
public class SwapVehicleActivityTest extends SessionBookings {

    @Test
    public void theSessionsVehicleIsChanged() {
        logIn();
        bookHour(0);
        SwapVehicleActivity activity = Robolectric.buildActivity(SwapVehicleActivity.class, SwapVehicleActivity.createIntent(app, listed(ValidityStatus.ACTIVE), true)).setup().get();
        // The save button is polled for rather than used right after setup, so the typing below
        // happens only once it is showing.
        waitUntil(() -> activity.findViewById(R.id.save_button).isShown());
        assertEquals("Change vehicle", activity.getSupportActionBar().getTitle().toString());

        ((EditText) activity.findViewById(R.id.vrm_input_edit)).setText("xy65zzz");
        activity.findViewById(R.id.save_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);

        // Typed as "xy65zzz" but expected back as "XY65ZZZ", so the check also requires the
        // registration to be upper-cased on its way to the session.
        assertEquals("XY65ZZZ", listed(ValidityStatus.ACTIVE).getVehicles().get(0).getVrm());
    }
}
