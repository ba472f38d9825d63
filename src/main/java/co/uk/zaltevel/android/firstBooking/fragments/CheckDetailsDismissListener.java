/*
 * Sets the check-details view model's dialog-dismissed flag to TRUE whenever a dialog closes,
 * however it was closed.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CheckDetailsDismissListener implements DialogInterface.OnDismissListener {
    public final FirstBookingCheckDetailsFragment fragment;

    public CheckDetailsDismissListener(FirstBookingCheckDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FirstBookingCheckDetailsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // CheckDetailsConfirmClickListener writes the same TRUE, so observers of this flag may see
        // it more than once.
        fragment.getViewModel().getDialogDismissed().setValue(Boolean.TRUE);
    }
}
