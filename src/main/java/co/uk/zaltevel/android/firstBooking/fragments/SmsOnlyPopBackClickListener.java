/*
 * Dialog button handler that takes the SMS-only screen up one level in the navigation graph.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SmsOnlyPopBackClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingSmsOnlyFragment fragment;

    public SmsOnlyPopBackClickListener(FirstBookingSmsOnlyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingSmsOnlyFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // The lookup throws IllegalStateException when no NavHostFragment encloses the fragment;
        // navigateUp's boolean result goes unchecked.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
