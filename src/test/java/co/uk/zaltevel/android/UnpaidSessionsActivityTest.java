/*
 * Builds the debt through requests: a stop/start booking is made, PostStopSessionRequest is sent
 * for its audit link, and Home is started with user properties from GetParkingSessionRequest. The
 * test follows the activity Home starts, builds the unpaid screen from that intent, enters a CVV
 * once the card selector shows and pays. It then checks that the debt-paid screen starts and stays
 * open, and that no EXPIRED_UNPAID session is listed.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.model.ParkingSession2;
import app.api.GetParkingSessionRequest;
import app.api.PostStopSessionRequest;
import app.api.SessionListTask;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/**
 * Home sends an account with a failed stop/start session to the unpaid sessions, where it
 * is paid with the account's card and CVV, then "debt paid".
 */
@RunWith(RobolectricTestRunner.class)
public class UnpaidSessionsActivityTest extends SessionBookings {

    @Test
    public void anUnpaidSessionIsPaid() {
        logIn();
        bookStopStart("1002");
        ParkingSession2 session = listed(ValidityStatus.ACTIVE);
        first(new PostStopSessionRequest(app, session.getAuditLink()).execute());

        // The properties come from a request made after the stop request, and Home receives them
        // under the "UserProperties" extra.
        Intent home = new Intent(app, MainActivity.class).putExtra("UserProperties", first(new GetParkingSessionRequest(app, "GB").execute()).getUserProperties());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent unpaid = shadowOf(main).getNextStartedActivity();
        // When no started intent has a component, the loop ends with unpaid null and the next line
        // throws.
        while (unpaid != null && unpaid.getComponent() == null) {
            unpaid = shadowOf(main).getNextStartedActivity();     // skips intents Home starts without a component
        }
        assertEquals(UnpaidSessionsActivity.class.getName(), unpaid.getComponent().getClassName());

        UnpaidSessionsActivity activity = Robolectric.buildActivity(UnpaidSessionsActivity.class, unpaid).setup().get();
        assertEquals("Unpaid parking", activity.getSupportActionBar().getTitle().toString());
        // The layout may not exist yet, so the null check comes before isShown; the CVV is typed
        // only once the card selector is visible.
        waitUntil(() -> activity.findViewById(R.id.cardSelectorLayout) != null && activity.findViewById(R.id.cardSelectorLayout).isShown());
        ((EditText) activity.findViewById(R.id.cv2EditText)).setText("123");
        activity.findViewById(R.id.payButton).performClick();

        Intent paid = Screens.nextStarted(activity);
        assertEquals(DebtSuccessfullyPaidActivity.class.getName(), paid.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(DebtSuccessfullyPaidActivity.class, paid).setup().get().isFinishing());
        // An empty EXPIRED_UNPAID list after paying shows the debt was settled on the backend, not
        // only on screen.
        assertEquals(0, first(new SessionListTask(app, ValidityStatus.EXPIRED_UNPAID, null, 99, null, null).execute()).getSessions().size());
    }
}
