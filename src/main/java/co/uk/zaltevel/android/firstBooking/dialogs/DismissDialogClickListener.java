/*
 * Closes the captured FirstBookingStartDateDialog on a click, whichever view was tapped.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final /* synthetic */ FirstBookingStartDateDialog dialogFragment;

    public DismissDialogClickListener(FirstBookingStartDateDialog firstBookingStartDateDialog) {
        this.dialogFragment = firstBookingStartDateDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FirstBookingStartDateDialog dialogFragment = this.dialogFragment;
        Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
        // The captured dialog is checked for null first, so a listener built with null fails with
        // a named message before dismiss is reached.
        dialogFragment.dismiss();
    }
}
