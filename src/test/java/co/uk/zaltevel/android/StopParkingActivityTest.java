/*
 * Drives the stop screen end to end: after a stop/start booking, the activity is built for the
 * session listed as active, its confirmation dialog is accepted, and the test waits for a later
 * dialog before checking with fresh requests that no active session remains and that the same
 * audit link is now listed as expired.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.model.ParkingSession2;
import app.api.SessionListTask;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/** A running stop/start session is stopped and paid with the session's card. */
@RunWith(RobolectricTestRunner.class)
public class StopParkingActivityTest extends SessionBookings {

    @Test
    public void aStopStartSessionIsStoppedAndPaid() {
        logIn();
        bookStopStart("1002");
        ParkingSession2 session = listed(ValidityStatus.ACTIVE);
        StopParkingActivity activity = Robolectric.buildActivity(StopParkingActivity.class, StopParkingActivity.createIntent(app, session, null)).setup().get();

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();
        // Waits past both the confirmation and any progress dialog, so the checks below run only
        // once a later dialog that is not a progress dialog is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        assertEquals(0, first(new SessionListTask(app, ValidityStatus.ACTIVE, null, 99, null, null).execute()).getSessions().size());
        assertEquals(session.getAuditLink(), listed(ValidityStatus.EXPIRED).getAuditLink());
    }
}
