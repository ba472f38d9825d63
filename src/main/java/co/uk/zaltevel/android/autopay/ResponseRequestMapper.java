/*
 * Runs the auto-pay registration call only after an earlier server response succeeded. Success
 * sends a RegisterAutoPayRequest with the stored PostAutoPayRegistrationRequest, and failure
 * becomes an error Observable carrying that response. Whatever this returns takes the response's
 * place in the stream.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.request.PostAutoPayRegistrationRequest;
import api.model.response.BaseResponse;
import app.api.RegisterAutoPayRequest;

import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class ResponseRequestMapper implements Func1<BaseResponse, Observable<BaseResponse>> {
  public final /* synthetic */ AutoPayViewModel viewModel;
  public final /* synthetic */ PostAutoPayRegistrationRequest request;

  public ResponseRequestMapper(AutoPayViewModel autoPayViewModel, PostAutoPayRegistrationRequest postAutoPayRegistrationRequest) {
    this.viewModel = autoPayViewModel;
    this.request = postAutoPayRegistrationRequest;
  }

  @Override // rx.functions.Func1
  public final Observable<BaseResponse> call(BaseResponse baseResponse) {
    Observable observable;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    PostAutoPayRegistrationRequest postAutoPayRegistrationRequest = this.request;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(postAutoPayRegistrationRequest, "$request");
    Boolean isSuccess = baseResponse.isSuccess();
    // isSuccess is a boxed Boolean; a null value throws NullPointerException here instead of
    // counting as failure.
    Intrinsics.checkNotNullExpressionValue(isSuccess, "response.isSuccess");
    if (isSuccess.booleanValue()) {
      Application application = autoPayViewModel.getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
      // The stored request is sent as it stands when a success arrives, so its fields at that
      // moment decide what is registered.
      observable = new RegisterAutoPayRequest(application, postAutoPayRegistrationRequest).execute();
    } else {
      Intrinsics.checkNotNullExpressionValue(baseResponse, "response");
      // The failure ends the stream through onError, so the registration is skipped.
      observable = Observable.error(new UnsuccessfulResponseException(baseResponse));
    }
    return observable;
  }
}
