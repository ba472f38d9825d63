/*
 * Opens SessionDetailsActivity for sessions made with the SessionBookings helpers and checks what
 * it shows and starts. open builds the activity from the companion's createIntent and waits until
 * the details content is visible, so that later lookups see filled views. Each test logs in, books
 * a session or relies on the account's own, picks the listed ACTIVE session, then taps a button
 * and checks the activity or dialog that follows. The door test finds the door list by walking the
 * dialog's view tree with findRecycler.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.model.ParkingSession2;
import co.uk.zaltevel.android.autopay.AutopayInfoActivity;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/** A session's details and their stop action, and opening a garage's door from them. */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailsActivityTest extends SessionBookings {

    private SessionDetailsActivity open(ParkingSession2 session) {
        SessionDetailsActivity activity = Robolectric.buildActivity(SessionDetailsActivity.class, SessionDetailsActivity.Companion.createIntent(app, session)).setup().get();
        // The content becomes visible once the details have loaded; reading the text views earlier
        // could find them unfilled.
        waitUntil(() -> activity.findViewById(R.id.details_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aStopStartSessionShowsItsDetailsAndStops() {
        logIn();
        bookStopStart("1002");
        // The same listed session feeds both the intent and the expected zone and vehicle values,
        // so the comparisons are against what the backend returned.
        ParkingSession2 session = listed(ValidityStatus.ACTIVE);
        SessionDetailsActivity activity = open(session);

        assertEquals(activity.getString(R.string.session_details_active), activity.getTitle().toString());
        assertEquals(session.getZoneNumber(), ((TextView) activity.findViewById(R.id.session_details_zone_number)).getText().toString());
        // Only the first vehicle's registration is compared, so the session needs at least one
        // vehicle.
        assertEquals(session.getVehicles().get(0).getVrm(), ((TextView) activity.findViewById(R.id.session_details_vehicle_vrn)).getText().toString());

        activity.findViewById(R.id.stop_parking_button).performClick();
        assertEquals(StopParkingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A session paid by card names the card by its last four digits. */
    @Test
    public void aPaidSessionNamesItsCard() {
        logIn();
        bookHour(0);
        SessionDetailsActivity activity = open(listed(ValidityStatus.ACTIVE));
        assertEquals("Card ending 1111", ((TextView) activity.findViewById(R.id.session_details_card)).getText().toString());
    }

    /** A session that AutoPay took offers its operator's AutoPay information. */
    @Test
    public void anAutoPaySessionOpensItsOperatorsAutoPayInformation() {
        logIn("autopay@example.com");
        // There is no booking here: the AutoPay account is expected to already hold an ACTIVE
        // session, paid with the card ending 1881.
        SessionDetailsActivity activity = open(listed(ValidityStatus.ACTIVE));
        assertEquals("Card ending 1881", ((TextView) activity.findViewById(R.id.session_details_card)).getText().toString());
        activity.findViewById(R.id.details_autopay_info_button).performClick();
        assertEquals(AutopayInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGarageDoorIsOpened() {
        logIn();
        bookStopStart("1006");
        SessionDetailsActivity activity = open(listed(ValidityStatus.ACTIVE));
        View door = activity.findViewById(R.id.session_details_pedestrian_door);
        assertEquals(View.VISIBLE, door.getVisibility());

        door.performClick();
        // The newest shown dialog is taken as the door list and kept, so the test can later
        // confirm that no other dialog was shown after it.
        Dialog doors = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) findRecycler(doors.getWindow().getDecorView());
        // The list's rows appear only after loading, so the test waits for at least one before
        // clicking the first door.
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        // Success means the door button is visible again with the progress indicator gone, and the
        // same dialog is still the latest.
        waitUntil(() -> door.getVisibility() == View.VISIBLE && activity.findViewById(R.id.progress_status).getVisibility() == View.GONE);
        assertSame(doors, ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if there is
     * none; a view that is itself a RecyclerView is returned without its children being searched.
     */
    private static View findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
