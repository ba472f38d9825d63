package co.uk.zaltevel.android.parkingfines;

import static co.uk.zaltevel.android.testing.Views.textOf;
import static co.uk.zaltevel.android.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.refunds.RefundCentreTest;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;

/**
 * Jobs 99-100 from the Help tab: the fines centre lists the sessions with a fine that can be
 * disputed; a tap opens the penalty notice form (its prefix from the operator), which is confirmed
 * with the account's address and e-mail and sent, ending on the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingFinesTest extends BackendTest {

    @Test
    public void aPenaltyNoticeIsDisputedFromTheFinesCentre() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ShowHelpTab", true)).setup().get();
        View tab = main.findViewById(R.id.activity_main_content);
        idleUntil(() -> withText(tab, "Parking fines") != null);
        withText(tab, "Parking fines").performClick();
        ParkingFinesActivity fines = Robolectric.buildActivity(ParkingFinesActivity.class, Screens.nextStarted(main)).setup().get();
        RefundCentreTest.tapRow(fines, R.id.session_list_recycler, "High Street");

        ParkingFineDetailsActivity details = Robolectric.buildActivity(ParkingFineDetailsActivity.class, Screens.nextStarted(fines)).setup().get();
        EditText prefix = details.findViewById(R.id.pcn_prefix_edittext);
        idleUntil(() -> "EX".contentEquals(prefix.getText()));
        assertEquals("EX", prefix.getText().toString());
        ((EditText) details.findViewById(R.id.pcn_number_edittext)).setText("12345678");
        ((EditText) details.findViewById(R.id.pcn_date_time_edittext)).setText("yesterday");
        details.findViewById(R.id.next_button).performClick();

        ParkingFineConfirmActivity confirm = Robolectric.buildActivity(ParkingFineConfirmActivity.class, Screens.nextStarted(details)).setup().get();
        idleUntil(() -> withText(confirm.findViewById(R.id.user_address_details_layout), "1 Example Road") != null);
        EditText email = confirm.findViewById(R.id.email_address_edittext);
        idleUntil(() -> email.getText().length() > 0);
        confirm.findViewById(R.id.confirm_button).performClick();

        Intent success = Screens.nextStarted(confirm);
        assertEquals(ParkingFineSuccessActivity.class.getName(), success.getComponent().getClassName());
        ParkingFineSuccessActivity done = Robolectric.buildActivity(ParkingFineSuccessActivity.class, success).setup().get();
        assertTrue(textOf(done.findViewById(android.R.id.content)).length() > 0);
    }
}
