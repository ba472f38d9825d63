/*
 * Dialog button handler that takes the SMS-and-payment-methods loading screen up one level in the
 * navigation graph with navigateUp.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SmsAndPaymentPopBackClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingLoadSmsAndPaymentMethods fragment;

    public SmsAndPaymentPopBackClickListener(FirstBookingLoadSmsAndPaymentMethods fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingLoadSmsAndPaymentMethods fragment = this.fragment;
        int i = FirstBookingLoadSmsAndPaymentMethods.initialValue;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // The lookup throws IllegalStateException if the fragment is not inside a NavHostFragment,
        // and navigateUp's result is not checked.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
