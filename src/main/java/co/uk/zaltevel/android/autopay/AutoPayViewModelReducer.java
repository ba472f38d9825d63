/*
 * Merges a PaymentMethodsResponse into an AutoPayState through
 * AutoPayViewModel.Companion.fetchCards. It returns the very state it received, so the caller
 * keeps one state object and any change fetchCards makes lands on it.
 */
package co.uk.zaltevel.android.autopay;

import api.model.response.PaymentMethodsResponse;

import rx.functions.Func2;

public final class AutoPayViewModelReducer implements Func2<AutoPayViewModel.AutoPayState, PaymentMethodsResponse, AutoPayViewModel.AutoPayState> {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public AutoPayViewModelReducer(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override
  public final AutoPayViewModel.AutoPayState call(AutoPayViewModel.AutoPayState autoPayState, PaymentMethodsResponse paymentMethodsResponse) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    AutoPayViewModel.Companion.fetchCards(autoPayViewModel, autoPayState, paymentMethodsResponse);
    return autoPayState;
  }
}
