/*
 * Dialog button handler that takes the load-vehicles screen up one level in the navigation graph.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VehiclesPopBackClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingLoadVehiclesFragment fragment;

    public VehiclesPopBackClickListener(FirstBookingLoadVehiclesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingLoadVehiclesFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // The lookup throws IllegalStateException if the fragment is not inside a NavHostFragment;
        // navigateUp's result is not checked.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
