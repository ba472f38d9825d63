/*
 * Logs in, books an hour and takes the session listed as ACTIVE, then opens the find-my-car screen
 * for that session. A note is typed and saved, and it must then show in the note text. The
 * directions button must start a chooser intent.
 */
package co.uk.zaltevel.android.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.model.ParkingSession2;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/** Where the car is parked is saved with a note, shown, and directions are asked for. */
@RunWith(RobolectricTestRunner.class)
public class FindMyCarActivityTest extends SessionBookings {

    @Test
    public void theCarsPlaceIsSavedShownAndNavigatedTo() {
        logIn();
        bookHour(0);
        // The screen needs a session to locate; the one listed as ACTIVE after bookHour(0) is
        // passed in through createIntent.
        ParkingSession2 session = listed(ValidityStatus.ACTIVE);
        FindMyCarActivity activity = Robolectric.buildActivity(FindMyCarActivity.class, FindMyCarActivity.Companion.createIntent(app, session)).setup().get();
        // The screen is not driven until the save button both exists and is shown.
        waitUntil(() -> activity.findViewById(R.id.save_button) != null && activity.findViewById(R.id.save_button).isShown());

        ((EditText) activity.findViewById(R.id.note_input)).setText("Level 2, by the lift");
        activity.findViewById(R.id.save_button).performClick();
        // The saved note is read only after note_text becomes VISIBLE; before that the view could
        // be missing or hidden.
        waitUntil(() -> activity.findViewById(R.id.note_text) != null && activity.findViewById(R.id.note_text).getVisibility() == View.VISIBLE);
        assertEquals("Level 2, by the lift", ((TextView) activity.findViewById(R.id.note_text)).getText().toString());

        activity.findViewById(R.id.directions_button).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertNotNull(directions);
        // ACTION_CHOOSER means the driver is offered a list of apps to pick from, rather than one
        // app being opened directly.
        assertEquals(Intent.ACTION_CHOOSER, directions.getAction());
    }
}
