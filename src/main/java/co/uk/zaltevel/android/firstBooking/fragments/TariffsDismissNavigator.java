/*
 * When a tariffs dialog closes, it sets the view model's dialog-dismissed flag and then navigates
 * from the load-tariffs page to the vehicle page.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import co.uk.zaltevel.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class TariffsDismissNavigator implements DialogInterface.OnDismissListener {
    public final FirstBookingLoadTariffsFragment fragment;

    public TariffsDismissNavigator(FirstBookingLoadTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FirstBookingLoadTariffsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The flag is written before navigation, so it is set even if the navigate call below
        // throws.
        fragment.getViewModel().getDialogDismissed().setValue(Boolean.TRUE);
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        // The action must be valid from the current destination; if the fragment has already left
        // the load-tariffs page, navigate throws IllegalArgumentException.
        navController.navigate(R.id.action_loadTariffsPage_to_vehiclePage, null);
    }
}
