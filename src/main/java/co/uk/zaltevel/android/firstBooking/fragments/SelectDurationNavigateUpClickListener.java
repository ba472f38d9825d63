/*
 * Handles a dialog button for the first-booking duration screen by moving one level up through the
 * NavController that hosts that fragment. The navigation does not depend on the dialog or on the
 * button that was pressed.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SelectDurationNavigateUpClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingSelectDurationFragment selectDurationFragment;

    public SelectDurationNavigateUpClickListener(FirstBookingSelectDurationFragment firstBookingSelectDurationFragment) {
        this.selectDurationFragment = firstBookingSelectDurationFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FirstBookingSelectDurationFragment fragment = this.selectDurationFragment;
        i = FirstBookingSelectDurationFragment.NO_DURATION;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Throws NullPointerException when the fragment or its controller is missing, before any
        // navigation happens.
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        NavController controller = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
        // Returns whether anything was popped; the result is ignored here.
        controller.navigateUp();
    }
}
