package co.uk.zaltevel.android.autopay;

import api.model.response.PaymentCardsResponse;

import r.o.g_2;

/**
 * Passes the card response and the state to fetchCards. It returns the same state instance, so any
 * change has to happen inside fetchCards.
 */
public final class AutoPayViewModelReducer implements g_2 {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public AutoPayViewModelReducer(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override
  public final Object a(Object obj, Object obj2) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    AutoPayViewModel.AutoPayState autoPayState = (AutoPayViewModel.AutoPayState) obj;
    AutoPayViewModel.fetchCards(autoPayViewModel, autoPayState, (PaymentCardsResponse) obj2);
    return autoPayState;
  }
}
