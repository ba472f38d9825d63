/*
 * Books a stop/start session, fetches the active sessions, and opens the full-screen barcode
 * dialog for the first session's first barcode using the dialog's own intent builder. The test
 * then checks that the screen stays open, shows the code as text, draws an image, and fills the
 * title, the label sentence and the start time.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.account.model.Barcode;
import app.account.model.ParkingSession2;
import app.api.SessionListTask;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/**
 * A session's barcode shown full screen. The session is a stop/start one at the station
 * car park, whose sessions carry an EAN-8 barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogBarcodeTest extends SessionBookings {

    @Test
    public void theSessionBarcodeIsDrawnWithItsCode() {
        logIn();
        // The booking has to exist before the list request below, which asks only for active
        // sessions.
        bookStopStart("1002");

        // The booking just made is taken to be the first active session returned.
        List<ParkingSession2> active = first(new SessionListTask(app, ValidityStatus.ACTIVE, null, 99, null, null).execute()).getSessions();
        ParkingSession2 session = active.get(0);
        Barcode barcode = session.getBarcodes().get(0);

        // The intent comes from the dialog's own helper, so the test feeds in the same extras the
        // app does.
        Intent intent = ActivityDialogBarcode.Companion.getIntentForBarcode(app, session, barcode);
        ActivityDialogBarcode activity = Robolectric.buildActivity(ActivityDialogBarcode.class, intent).setup().get();

        // The dialog stays open, so it accepted the session and barcode extras.
        assertFalse(activity.isFinishing());
        assertEquals(barcode.getCode(), ((TextView) activity.findViewById(R.id.activity_dialog_barcode_code)).getText().toString());
        // A drawable on the image view shows that an image was made from the code.
        assertNotNull(((ImageView) activity.findViewById(R.id.activity_dialog_barcode_barcode)).getDrawable());
        // The title is the format string filled with the barcode's label.
        assertEquals(activity.getString(R.string.barcode_dialog_parking_barcode_title, "Show at the barrier"), activity.getTitle().toString());
        // the barcode's label reads as a sentence; the start shows time, space, date
        assertEquals("Show at the barrier. Hold your phone up to the reader.", ((TextView) activity.findViewById(R.id.dialog_barcode_desc)).getText().toString());
        String start = ((TextView) activity.findViewById(R.id.dialog_barcode_parking_start_name)).getText().toString();
        // The start text must end in a space followed by two digits, a slash, two digits, a slash
        // and four digits; any text, such as the time, may come before it.
        assertTrue(start, start.matches(".* \\d\\d/\\d\\d/\\d{4}"));
    }
}
