/*
 * LiveData observer for the load-favourite screen that moves on to the check-details page once the
 * observed Result equals Result.DEFAULT. Any other value, including null, leaves the screen where
 * it is.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.Result;

import kotlin.jvm.internal.Intrinsics;

public final class CheckDetailsNavObserver implements androidx.lifecycle.Observer {
    public final FirstBookingLoadFavouriteFragment fragment;

    public CheckDetailsNavObserver(FirstBookingLoadFavouriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        FirstBookingLoadFavouriteFragment fragment = this.fragment;
        Result result = (Result) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // areEqual accepts null, so a null result fails this check instead of throwing.
        if (Intrinsics.areEqual(result, Result.DEFAULT)) {
            Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
            NavController navController = NavHostFragment.findNavController(fragment);
            Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
            // The action must be valid from the current destination, otherwise
            // NavController.navigate throws IllegalArgumentException.
            navController.navigate(R.id.action_loadFavouritePage_to_checkDetailsPage, null);
        }
    }
}
