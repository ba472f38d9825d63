/*
 * Prices a one-hour booking with a discount code through the backend's validate request, hands the
 * returned session and the same code to the price breakdown sheet, and reads the sheet's rows
 * back. The steps run in a fixed order: log in, price, set the breakdown, show the sheet, idle the
 * main looper, then read the rows.
 */
package co.uk.zaltevel.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import api.model.response.AdditionalRcResponse;
import app.account.request.BookingSummaryRequest;
import app.api.ValidateRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The price breakdown sheet itemises a priced booking: parking, the discount code and the
 * total, with no rows for text messages that cost nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceBreakdownBottomSheetFragmentTest extends BackendTest {

    /**
     * Finds a view by id under the sheet's root and returns its text; the cast fails if that id is
     * not a TextView.
     */
    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetItemisesThePricedBookingWithItsDiscountCode() {
        logIn();
        BookingSummaryRequest booking = new BookingSummaryRequest();
        booking.setZoneId("1004");
        booking.setVehicleId("V2001");
        booking.setCountryCode("GB");
        booking.setDuration(1);
        booking.setUnit("Hour");
        booking.setDiscountCode("HALFPRICE");
        // first() takes the first emission of the validate call; the session it carries holds the
        // prices the sheet shows.
        AdditionalRcResponse priced = first(new ValidateRequest(app, booking).execute());
        assertTrue(priced.isSuccess());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PriceBreakdownBottomSheetFragment sheet = new PriceBreakdownBottomSheetFragment();
        sheet.setBreakdown(priced.getSession(), "HALFPRICE");
        sheet.showNow(activity.getSupportFragmentManager(), PriceBreakdownBottomSheetFragment.Companion.getTAG());
        // Runs queued main-thread work so the sheet's views are filled before they are read.
        ShadowLooper.idleMainLooper();

        View view = sheet.requireView();
        // Parking of £2.50 less the £1.25 discount gives the £1.25 total, so the discount row
        // shows its amount with a minus sign.
        assertEquals("£2.50", text(view, R.id.parking_cost_amount));
        assertEquals(View.VISIBLE, view.findViewById(R.id.discount_code_row).getVisibility());
        assertEquals("-£1.25", text(view, R.id.discount_code_amount));
        assertEquals("£1.25", text(view, R.id.total_cost_amount));
        // The text-message row is hidden because the booking has no text-message charge.
        assertEquals(View.GONE, view.findViewById(R.id.sms_booking_confirmed_row).getVisibility());
    }
}
