/*
 * Maps an AutoPayState to a new GetVehiclesRequest built from the view model's Application and
 * returns that request's Observable of UserDetails; the state itself is never read.
 */
package co.uk.zaltevel.android.autopay;

import app.api.GetVehiclesRequest;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.UserDetails;
import rx.Observable;
import rx.functions.Func1;

public final class CardFetchFunc implements Func1<AutoPayViewModel.AutoPayState, Observable<UserDetails>> {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public CardFetchFunc(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Func1
  public final Observable<UserDetails> call(AutoPayViewModel.AutoPayState autoPayState) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    // A new request is built on every call, so each incoming state starts its own fetch.
    return new GetVehiclesRequest(autoPayViewModel.getApplication()).execute();
  }
}
