/*
 * Chains a second auto-pay call after a first server response. On success it sends an
 * UpdateAutoPayRequest built from the stored type and PutAutoPayRegistrationRequest; otherwise it
 * turns the response into an error. The returned Observable stands in for the response further
 * down the stream.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.request.PutAutoPayRegistrationRequest;
import api.model.response.BaseResponse;
import app.api.UpdateAutoPayRequest;

import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class ResponseRequestFunc implements Func1<BaseResponse, Observable<BaseResponse>> {
  public final /* synthetic */ AutoPayViewModel viewModel;
  /**
   * Forwarded unchanged to UpdateAutoPayRequest; this class never inspects it.
   */
  public final /* synthetic */ int type;
  public final /* synthetic */ PutAutoPayRegistrationRequest request;

  public ResponseRequestFunc(AutoPayViewModel autoPayViewModel, int i, PutAutoPayRegistrationRequest putAutoPayRegistrationRequest) {
    this.viewModel = autoPayViewModel;
    this.type = i;
    this.request = putAutoPayRegistrationRequest;
  }

  @Override // rx.functions.Func1
  public final Observable<BaseResponse> call(BaseResponse baseResponse) {
    Observable observable;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    int i = this.type;
    PutAutoPayRegistrationRequest putAutoPayRegistrationRequest = this.request;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(putAutoPayRegistrationRequest, "$request");
    Boolean isSuccess = baseResponse.isSuccess();
    // isSuccess is a boxed Boolean, and a null value fails this check with NullPointerException
    // instead of being read as false.
    Intrinsics.checkNotNullExpressionValue(isSuccess, "response.isSuccess");
    if (isSuccess.booleanValue()) {
      Application application = autoPayViewModel.getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
      observable = new UpdateAutoPayRequest(application, i, putAutoPayRegistrationRequest).execute();
    } else {
      Intrinsics.checkNotNullExpressionValue(baseResponse, "response");
      // The error Observable ends the chain through onError with UnsuccessfulResponseException
      // wrapping the failed response, so the update is never sent after a failed first call.
      observable = Observable.error(new UnsuccessfulResponseException(baseResponse));
    }
    return observable;
  }
}
