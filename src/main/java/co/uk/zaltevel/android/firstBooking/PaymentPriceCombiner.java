/*
 * Pairs a payment-methods result with an AdditionalRcResponse to make one
 * CombinedPaymentTariffAndPricecheck, as an RxJava Func2. The single INSTANCE holds no state and
 * can be shared.
 */
package co.uk.zaltevel.android.firstBooking;

import api.model.response.AdditionalRcResponse;

import co.uk.zaltevel.android.checkout.PaymentMethodsLoader;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func2;

public final class PaymentPriceCombiner implements Func2<PaymentMethodsLoader.PaymentMethodsResult, AdditionalRcResponse, FirstBookingViewModel.CombinedPaymentTariffAndPricecheck> {
    public static final co.uk.zaltevel.android.firstBooking.PaymentPriceCombiner INSTANCE = new co.uk.zaltevel.android.firstBooking.PaymentPriceCombiner();

    private PaymentPriceCombiner() {
    }

    @Override // rx.functions.Func2
    public final FirstBookingViewModel.CombinedPaymentTariffAndPricecheck call(PaymentMethodsLoader.PaymentMethodsResult paymentMethodsResult, AdditionalRcResponse additionalRcResponse) {
        Intrinsics.checkNotNullExpressionValue(paymentMethodsResult, "paymentResult");
        Intrinsics.checkNotNullExpressionValue(additionalRcResponse, "priceCheckResponse");
        // The booking-options slot starts as null. ResultVehicleCombiner later rebuilds the object
        // with that slot filled, so any reader before that step must expect null there.
        return new FirstBookingViewModel.CombinedPaymentTariffAndPricecheck(paymentMethodsResult, additionalRcResponse, null);
    }
}
