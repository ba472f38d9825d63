/*
 * Completes a CombinedPaymentTariffAndPricecheck by copying its payment result and price check
 * into a new instance. The third slot of the new instance holds the BookingOptionsResponse, which
 * PaymentPriceCombiner had left null.
 */
package co.uk.zaltevel.android.firstBooking;

import api.model.response.BookingOptionsResponse;

import rx.functions.Func2;

public final class ResultVehicleCombiner implements Func2<FirstBookingViewModel.CombinedPaymentTariffAndPricecheck, BookingOptionsResponse, FirstBookingViewModel.CombinedPaymentTariffAndPricecheck> {
    public static final co.uk.zaltevel.android.firstBooking.ResultVehicleCombiner INSTANCE = new co.uk.zaltevel.android.firstBooking.ResultVehicleCombiner();

    private ResultVehicleCombiner() {
    }

    @Override // rx.functions.Func2
    public final FirstBookingViewModel.CombinedPaymentTariffAndPricecheck call(FirstBookingViewModel.CombinedPaymentTariffAndPricecheck combinedPaymentTariffAndPricecheck, BookingOptionsResponse bookingOptionsResponse) {
        // Neither input is null-checked. A null combined value throws on its getter, while a null
        // booking response is stored as it is.
        return new FirstBookingViewModel.CombinedPaymentTariffAndPricecheck(combinedPaymentTariffAndPricecheck.getPaymentResult(), combinedPaymentTariffAndPricecheck.getPriceCheckResponse(), bookingOptionsResponse);
    }
}
