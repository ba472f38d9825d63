/*
 * Dialog button handler that moves the payment-options screen up one level in the navigation
 * graph.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentOptionsPopBackClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingPaymentOptionsFragment fragment;

    public PaymentOptionsPopBackClickListener(FirstBookingPaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingPaymentOptionsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
        // findNavController throws IllegalStateException if the fragment is not hosted inside a
        // NavHostFragment.
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        // navigateUp returns whether it moved; the result is not checked.
        navController.navigateUp();
    }
}
