/*
 * Submits the stored ZeroAuthRequest through a new PaymentLoginTask whenever any item arrives,
 * ignoring the item itself, and returns the task's Observable of EnrolCheckResponse.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.request.ZeroAuthRequest;
import app.auth2.PaymentLoginTask;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.EnrolCheckResponse;
import rx.Observable;
import rx.functions.Func1;

public final class ZeroAuthSubscribeFunc implements Func1<Object, Observable<EnrolCheckResponse>> {
  public final /* synthetic */ AutoPayViewModel viewModel;
  public final /* synthetic */ ZeroAuthRequest zeroAuthRequest;

  public ZeroAuthSubscribeFunc(AutoPayViewModel autoPayViewModel, ZeroAuthRequest zeroAuthRequest) {
    this.viewModel = autoPayViewModel;
    this.zeroAuthRequest = zeroAuthRequest;
  }

  @Override // rx.functions.Func1
  public final Observable<EnrolCheckResponse> call(Object obj) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    ZeroAuthRequest zeroAuthRequest = this.zeroAuthRequest;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(zeroAuthRequest, "$zeroAuthRequest");
    Application application = autoPayViewModel.getApplication();
    Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
    // Unlike ZeroAuthCardinalFunc, nothing is written to the request first, so it is sent with
    // whatever fields earlier steps left on it; each arriving item starts a separate login call.
    return new PaymentLoginTask(application, zeroAuthRequest).execute();
  }
}
