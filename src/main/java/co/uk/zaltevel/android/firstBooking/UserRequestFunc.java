/*
 * Follows a payment-methods result with a request for the user's details. The incoming result is
 * not read. A new GetVehiclesRequest, built on the view model's Application, supplies the
 * Observable<UserDetails> for each item.
 */
package co.uk.zaltevel.android.firstBooking;

import app.api.GetVehiclesRequest;

import api.model.response.UserDetails;
import co.uk.zaltevel.android.checkout.PaymentMethodsLoader;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class UserRequestFunc implements Func1<PaymentMethodsLoader.PaymentMethodsResult, Observable<UserDetails>> {
    public final /* synthetic */ FirstBookingViewModel viewModel;

    public UserRequestFunc(FirstBookingViewModel firstBookingViewModel) {
        this.viewModel = firstBookingViewModel;
    }

    @Override // rx.functions.Func1
    public final Observable<UserDetails> call(PaymentMethodsLoader.PaymentMethodsResult paymentMethodsResult) {
        FirstBookingViewModel viewModel = this.viewModel;
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        GetVehiclesRequest getUserRequestTask = new GetVehiclesRequest(viewModel.getApplication());
        Observable<UserDetails> observable = getUserRequestTask.getObservable();
        // A null observable from the task fails here, so downstream operators never get null in
        // place of a stream.
        Intrinsics.checkNotNullExpressionValue(observable, "GetUserRequestTask(getApplication()).observable");
        return observable;
    }
}
