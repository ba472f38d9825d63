/*
 * Sets an error Result on the status LiveData for a failed auto-pay stream, choosing the label by
 * the kind of Throwable.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class ErrorHandlerAction implements Action1<Throwable> {
  public final /* synthetic */ AutoPayViewModel viewModel;
  public final /* synthetic */ MutableLiveData status;

  public ErrorHandlerAction(AutoPayViewModel autoPayViewModel, MutableLiveData mutableLiveData) {
    this.viewModel = autoPayViewModel;
    this.status = mutableLiveData;
  }

  @Override // rx.functions.Action1
  public final void call(Throwable error) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    MutableLiveData mutableLiveData = this.status;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(mutableLiveData, "$status");
    // ApiErrorException already carries a display message, which ResponseToResultMapper builds
    // from the first server error or the generic text, so that message is used unchanged.
    if (error instanceof AutoPayViewModel.ApiErrorException) {
      mutableLiveData.setValue(Result.EMPTY.withLabel(((AutoPayViewModel.ApiErrorException) error).getErrorMessage()));
    } else {
      // Any other Throwable is reduced to text by UiUtils.extractApiErrorMessage.
      mutableLiveData.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(error)));
    }
  }
}
