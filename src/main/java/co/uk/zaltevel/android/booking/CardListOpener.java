/*
 * Click listener that starts the card list screen from BookingConfirmActivity for a result, so the
 * outcome reaches that activity's onActivityResult with request code 3.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.CardListActivity;

public final class CardListOpener implements View.OnClickListener {
    public final BookingConfirmActivity activity;

    public CardListOpener(BookingConfirmActivity bookingConfirmActivity) {
        this.activity = bookingConfirmActivity;
    }

    @Override
    public final void onClick(View view) {
        BookingConfirmActivity bookingConfirmActivity = this.activity;
        bookingConfirmActivity.startActivityForResult(new Intent(bookingConfirmActivity, CardListActivity.class), 3);
    }
}
