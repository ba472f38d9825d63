/*
 * Ignores the incoming AutoPayState and starts a PaymentCardTask for the view model's Application
 * with the fixed "GB" argument. It returns the task's Observable of PaymentMethodsResponse, the
 * type that AutoPayViewModelReducer merges into the state.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.api.PaymentCardTask;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.PaymentMethodsResponse;
import rx.Observable;
import rx.functions.Func1;

public final class CountryAuthFunc implements Func1<AutoPayViewModel.AutoPayState, Observable<PaymentMethodsResponse>> {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public CountryAuthFunc(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Func1
  public final Observable<PaymentMethodsResponse> call(AutoPayViewModel.AutoPayState obj) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Application application = autoPayViewModel.getApplication();
    PaymentCardTask paymentCardTask = new PaymentCardTask(application, "GB");
    // Enabled before execute, so the flag is already set when the task runs.
    paymentCardTask.setEnabled(true);
    return paymentCardTask.execute();
  }
}
