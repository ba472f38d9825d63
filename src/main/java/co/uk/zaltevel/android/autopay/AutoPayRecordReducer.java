/*
 * Merges fetched UserDetails into an AutoPayState by handing both to
 * AutoPayViewModel.Companion.applySmsSettings. It then returns the same state object it was given,
 * so any update has to be made in place on that object.
 */
package co.uk.zaltevel.android.autopay;

import api.model.response.UserDetails;

import rx.functions.Func2;

public final class AutoPayRecordReducer implements Func2<AutoPayViewModel.AutoPayState, UserDetails, AutoPayViewModel.AutoPayState> {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public AutoPayRecordReducer(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override
  public final AutoPayViewModel.AutoPayState call(AutoPayViewModel.AutoPayState autoPayState, UserDetails userDetails) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    AutoPayViewModel.Companion.applySmsSettings(autoPayViewModel, autoPayState, userDetails);
    return autoPayState;
  }
}
