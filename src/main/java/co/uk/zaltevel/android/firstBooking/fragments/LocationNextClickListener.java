/*
 * Click handler for the location page's next button that follows the navigation action from the
 * location page to the vehicle page, with no arguments.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import co.uk.zaltevel.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class LocationNextClickListener implements View.OnClickListener {
    public final FirstBookingLocationFragment fragment;

    public LocationNextClickListener(FirstBookingLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FirstBookingLocationFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // findNavController walks up the fragment's parents to the NavHostFragment and throws
        // IllegalStateException if the fragment is not inside one.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigate(R.id.action_locationPage_to_vehiclePage, null);
    }
}
