/*
 * Takes the JWT string produced after the ThreeDs token step, such as the String SetupTokenFunc
 * emits, and stores it on the ZeroAuthRequest. It then submits that request through a
 * PaymentLoginTask and returns its Observable of EnrolCheckResponse.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.request.ZeroAuthRequest;
import app.auth2.PaymentLoginTask;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.EnrolCheckResponse;
import rx.Observable;
import rx.functions.Func1;

public final class ZeroAuthCardinalFunc implements Func1<String, Observable<EnrolCheckResponse>> {
  public final /* synthetic */ ZeroAuthRequest zeroAuthRequest;
  public final /* synthetic */ AutoPayViewModel viewModel;

  public ZeroAuthCardinalFunc(ZeroAuthRequest zeroAuthRequest, AutoPayViewModel autoPayViewModel) {
    this.zeroAuthRequest = zeroAuthRequest;
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Func1
  public final Observable<EnrolCheckResponse> call(String cardinalResponseJwt) {
    ZeroAuthRequest zeroAuthRequest = this.zeroAuthRequest;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(zeroAuthRequest, "$zeroAuthRequest");
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(cardinalResponseJwt, "cardinalResponseJwt");
    zeroAuthRequest.setThreeDSecureResponseJwt(cardinalResponseJwt);
    // The reference id that SetupTokenFunc wrote on its request is cleared before sending, so when
    // both hold the same ZeroAuthRequest the login carries the JWT without it.
    zeroAuthRequest.setThreeDSecureReferenceId(null);
    Application application = autoPayViewModel.getApplication();
    Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
    return new PaymentLoginTask(application, zeroAuthRequest).execute();
  }
}
