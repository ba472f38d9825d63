/*
 * Handles a dialog button by closing the dialog and leaving the check-details fragment for
 * MainActivity.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import co.uk.zaltevel.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GoToMainClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingCheckDetailsFragment checkDetailsFragment;

    public GoToMainClickListener(FirstBookingCheckDetailsFragment checkDetailsFragment) {
        this.checkDetailsFragment = checkDetailsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FirstBookingCheckDetailsFragment fragment = this.checkDetailsFragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The dialog is dismissed first, so it is closed before the new activity starts.
        dialogInterface.dismiss();
        Intent intent = new Intent(fragment.requireContext(), MainActivity.class);
        // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
        // above it, so pressing back does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
