/*
 * Joins a payment-methods result with the user's details to make one
 * CombinedPaymentAndSmsSettings, so a single downstream subscriber gets both values together. The
 * shared INSTANCE holds no state.
 */
package co.uk.zaltevel.android.firstBooking;

import api.model.response.UserDetails;

import co.uk.zaltevel.android.checkout.PaymentMethodsLoader;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func2;

public final class PaymentUserCombiner implements Func2<PaymentMethodsLoader.PaymentMethodsResult, UserDetails, FirstBookingViewModel.CombinedPaymentAndSmsSettings> {
    public static final co.uk.zaltevel.android.firstBooking.PaymentUserCombiner INSTANCE = new co.uk.zaltevel.android.firstBooking.PaymentUserCombiner();

    private PaymentUserCombiner() {
    }

    @Override // rx.functions.Func2
    public final FirstBookingViewModel.CombinedPaymentAndSmsSettings call(PaymentMethodsLoader.PaymentMethodsResult paymentForCombiner, UserDetails userDetailsForCombiner) {
        // Argument order matters: payments come first and user details second.
        Intrinsics.checkNotNullExpressionValue(paymentForCombiner, "payments");
        // Both inputs are checked before anything is built, so a null from either stream fails
        // here and no half-filled combined object is created.
        Intrinsics.checkNotNullExpressionValue(userDetailsForCombiner, "userResponse");
        return new FirstBookingViewModel.CombinedPaymentAndSmsSettings(paymentForCombiner, userDetailsForCombiner);
    }
}
