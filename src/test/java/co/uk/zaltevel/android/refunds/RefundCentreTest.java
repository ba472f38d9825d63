/*
 * Walks the refund centre as a user would, from MainActivity's Help tab to a session's reasons and
 * on to each reason's screen. Robolectric records a started activity instead of running it. So at
 * each step the test takes the intent the last screen started, checks with open that it targets
 * the expected screen, and builds that screen itself. reasonsFor and tapRow are shared with the
 * wrong-vehicle test.
 */
package co.uk.zaltevel.android.refunds;

import static co.uk.zaltevel.android.testing.Views.textOf;
import static co.uk.zaltevel.android.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;

/**
 * From the Help tab, the refund centre lists the demo account's paid sessions
 * that ended lately, a session's card lists its operator's reasons, and each reason opens its form
 * (sent as an enquiry) or the operator's contact card.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundCentreTest extends BackendTest {

    @Before
    public void fromSeed() {
        // Submitted requests change backend data, so each test starts from the seed. BackendTest's
        // own @Before runs first and clears the session, which this fresh login then replaces.
        restartBackend();
        logIn();
    }

    /** Taps the row of a list that shows the text, scrolling the list down to it. */
    public static void tapRow(Activity activity, int list, String text) {
        RecyclerView recycler = activity.findViewById(list);
        // Only bound rows are children of the RecyclerView, so the list scrolls 50 px per try
        // until the row comes into view. After 20 s the wait gives up quietly, row returns null
        // and the click throws a NullPointerException.
        idleUntil(() -> {
            recycler.scrollBy(0, 50);
            return row(recycler, text) != null;
        });
        row(recycler, text).performClick();
    }

    private static View row(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (withText(recycler.getChildAt(i), text) != null) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails the test if the app routed to a different screen than the caller expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The reasons of a session that the refund centre lists, reached from the Help tab. */
    static RefundReasonActivity reasonsFor(String zone) {
        // MainActivity starts with the ShowHelpTab extra, and the test then waits for the Refund
        // centre entry to appear in its content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("ShowHelpTab", true)).setup().get();
        View tab = main.findViewById(R.id.activity_main_content);
        idleUntil(() -> withText(tab, "Refund centre") != null);
        withText(tab, "Refund centre").performClick();
        RefundCentreActivity centre = open(RefundCentreActivity.class, Screens.nextStarted(main));
        assertEquals("Refunds", centre.getSupportActionBar().getTitle().toString());
        tapRow(centre, R.id.session_list_recycler, zone);
        return open(RefundReasonActivity.class, Screens.nextStarted(centre));
    }

    private static Intent choose(String zone, String reason) {
        RefundReasonActivity reasons = reasonsFor(zone);
        tapRow(reasons, R.id.reasons_list_recycler, reason);
        // Returns the intent unopened, so each test opens it as the screen class it expects that
        // reason to lead to.
        return Screens.nextStarted(reasons);
    }

    private static void submit(RefundDetailsActivity form, String message) {
        ((EditText) form.findViewById(R.id.refund_email)).setText("demo@example.com");
        // A null message leaves the reason field untouched, as for the paid-twice form.
        if (message != null) {
            ((EditText) form.findViewById(R.id.refund_reason_input)).setText(message);
        }
        form.findViewById(R.id.refund_submit).performClick();
        RefundCentreRequestSubmittedActivity submitted = open(RefundCentreRequestSubmittedActivity.class, Screens.nextStarted(form));
        // The confirmation screen must echo the email address that was entered.
        assertTrue(textOf(submitted.findViewById(android.R.id.content)).contains("demo@example.com"));
    }

    @Test
    public void theCentreListsRefundableSessionsAndASessionsOperatorReasons() {
        RefundReasonActivity reasons = reasonsFor("Market Square");
        RecyclerView list = reasons.findViewById(R.id.reasons_list_recycler);
        // Unlike idleUntil, waitUntil fails the test if the adapter never arrives. Seven reasons
        // are expected for this session's operator.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void anOverchargedRequestIsSent() {
        submit(open(RefundReasonOverchargedActivity.class, choose("High Street", "I was overcharged")), "Charged for two hours");
    }

    @Test
    public void aPaidTwiceRequestIsSent() {
        submit(open(RefundReasonPaidTwiceActivity.class, choose("High Street", "I paid twice")), null);
    }

    @Test
    public void aReasonThatCannotBeRefundedShowsTheOperatorsContact() {
        RefundReasonUnrefundableActivity page = open(RefundReasonUnrefundableActivity.class,
                choose("High Street", "I parked in the wrong location"));
        // The wait gives up silently, so the phone-number assertion below is what fails when the
        // contact card never fills in.
        idleUntil(() -> withText(page.findViewById(R.id.operator_details), "parking@exampleton.example") != null);
        assertTrue(textOf(page.findViewById(R.id.operator_details)).contains("01632 960001"));
    }
}
