/*
 * Dialog button handler that closes the dialog and then asks the booking tariff activity to submit
 * the booking. Any button that uses it goes through both steps, whichever index is clicked.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final NewBookingTariffActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NewBookingTariffActivity activity = this.activity;
        // The dialog is dismissed before submission begins, so it has closed before submitBooking
        // runs.
        dialogInterface.dismiss();
        activity.submitBooking();
    }

    public DismissClickListener(NewBookingTariffActivity newBookingTariffActivity) {
        this.activity = newBookingTariffActivity;
    }

}
