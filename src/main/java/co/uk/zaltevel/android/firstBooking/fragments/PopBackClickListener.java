/*
 * Dialog button handler that takes the SMS upsell screen up one level in the navigation graph with
 * navigateUp.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PopBackClickListener implements DialogInterface.OnClickListener {
    public final SmsUpsellFragment fragment;

    public PopBackClickListener(SmsUpsellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SmsUpsellFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // This lookup throws IllegalStateException when the fragment has no NavHostFragment among
        // its parents.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
