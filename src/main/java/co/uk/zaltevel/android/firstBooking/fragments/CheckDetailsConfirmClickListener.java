/*
 * Dialog button handler that sets the check-details view model's dialog-dismissed flag to TRUE,
 * whichever button was pressed.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CheckDetailsConfirmClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingCheckDetailsFragment fragment;

    public CheckDetailsConfirmClickListener(FirstBookingCheckDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingCheckDetailsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Observers of this flag react to TRUE, and the dismiss listener for this screen writes
        // the same value.
        fragment.getViewModel().getDialogDismissed().setValue(Boolean.TRUE);
    }
}
