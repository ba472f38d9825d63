package co.uk.zaltevel.android.autopay;

import api.model.response.UserDetails;

import r.o.g_2;

/**
 * Passes the user details and the state to applySmsSettings. It returns the same state instance,
 * so any change has to happen there.
 */
public final class AutoPayRecordReducer implements g_2 {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public AutoPayRecordReducer(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override
  public final Object a(Object obj, Object obj2) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    AutoPayViewModel.AutoPayState autoPayState = (AutoPayViewModel.AutoPayState) obj;
    AutoPayViewModel.applySmsSettings(autoPayViewModel, autoPayState, (UserDetails) obj2);
    return autoPayState;
  }
}
