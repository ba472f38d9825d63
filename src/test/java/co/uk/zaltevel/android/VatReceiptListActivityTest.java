/*
 * Books an hour, opens the receipts list and polls until the recycler has a child, then checks
 * that the no-results view is gone and that some row shows the registration.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.testing.Views;

/** The VAT receipts list shows the paid session of the demo account. */
@RunWith(RobolectricTestRunner.class)
public class VatReceiptListActivityTest extends SessionBookings {

    @Test
    public void aPaidSessionIsListedWithItsReceipt() {
        logIn();
        bookHour(0);
        VatReceiptListActivity receipts = Robolectric.buildActivity(VatReceiptListActivity.class).setup().get();
        RecyclerView list = receipts.findViewById(R.id.receipt_view_recycler);
        // The list fills asynchronously, so the test polls until a child exists instead of
        // asserting right after setup.
        idleUntil(() -> list.getChildCount() > 0);

        assertEquals(View.GONE, receipts.findViewById(R.id.no_results).getVisibility());
        assertNotNull(Views.withText(list, "AB12CDE"));
    }
}
