/*
 * Turns a server response to an auto-pay call into a Result on a shared MutableLiveData. Success
 * sets Result.DEFAULT, and failure sets Result.EMPTY labelled with a message. The view model
 * supplies the Application used to build the fallback text, and whoever observes the LiveData sees
 * the outcome.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.MutableLiveData;

import api.model.response.BaseResponse;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class AuthStatusAction implements Action1<BaseResponse> {
  /**
   * Receives every outcome through setValue, which requires the main thread, so the response must
   * be delivered there.
   */
  public final /* synthetic */ MutableLiveData status;
  public final /* synthetic */ AutoPayViewModel viewModel;

  public AuthStatusAction(MutableLiveData mutableLiveData, AutoPayViewModel autoPayViewModel) {
    this.status = mutableLiveData;
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Action1
  public final void call(BaseResponse baseResponse) {
    MutableLiveData mutableLiveData = this.status;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(mutableLiveData, "$status");
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Boolean isSuccess = baseResponse.isSuccess();
    Intrinsics.checkNotNullExpressionValue(isSuccess, "response.isSuccess");
    if (isSuccess.booleanValue()) {
      mutableLiveData.setValue(Result.DEFAULT);
    } else if (baseResponse.getErrors() == null || !(!baseResponse.getErrors().isEmpty())) {
      mutableLiveData.setValue(Result.EMPTY.withLabel(UiUtils.getGenericErrorMessage(autoPayViewModel.getApplication())));
    } else {
      // Only the first error is shown; with errors [A, B] the label is A's message.
      mutableLiveData.setValue(Result.EMPTY.withLabel(baseResponse.getErrors().get(0).getErrorMessage()));
    }
  }
}
