/*
 * Handles a dialog button by moving the check-details fragment's navigation up one level through
 * the NavController that hosts it; the dialog and the button index play no part.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CheckDetailsNavigateUpClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingCheckDetailsFragment checkDetailsFragment;

    public CheckDetailsNavigateUpClickListener(FirstBookingCheckDetailsFragment checkDetailsFragment) {
        this.checkDetailsFragment = checkDetailsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FirstBookingCheckDetailsFragment fragment = this.checkDetailsFragment;
        // These checks throw NullPointerException if the fragment, or the controller found for it,
        // is null.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        NavController controller = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
        // The boolean from navigateUp, which says whether anything was popped, is ignored.
        controller.navigateUp();
    }
}
