/*
 * Turns a user id into a ThreeDsTokenRequest. It writes the id and a fresh client reference onto
 * the ZeroAuthRequest, then sends the request to the host named by the "mit_auth_host" remote
 * config key. SetupTokenFunc consumes the GetThreeDsResponse that results. That class and
 * ZeroAuthCardinalFunc also write to a ZeroAuthRequest, so when they share one instance this step
 * must run first.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.request.ZeroAuthRequest;
import app.api.ThreeDsTokenRequest;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.GetThreeDsResponse;
import rx.Observable;
import rx.functions.Func1;

public final class MitAuthHostFetcher implements Func1<String, Observable<GetThreeDsResponse>> {
  public final /* synthetic */ ZeroAuthRequest zeroAuthRequest;
  public final /* synthetic */ AutoPayViewModel viewModel;
  public final /* synthetic */ RemoteConfig remoteConfig;

  public MitAuthHostFetcher(ZeroAuthRequest zeroAuthRequest, AutoPayViewModel autoPayViewModel, RemoteConfig remoteConfig) {
    this.zeroAuthRequest = zeroAuthRequest;
    this.viewModel = autoPayViewModel;
    this.remoteConfig = remoteConfig;
  }

  @Override // rx.functions.Func1
  public final Observable<GetThreeDsResponse> call(String userId) {
    ZeroAuthRequest zeroAuthRequest = this.zeroAuthRequest;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    RemoteConfig remoteConfig = this.remoteConfig;
    Intrinsics.checkNotNullParameter(zeroAuthRequest, "$zeroAuthRequest");
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Intrinsics.checkNotNullParameter(remoteConfig, "$remoteConfig");
    Intrinsics.checkNotNullParameter(userId, "userId");
    zeroAuthRequest.setUserId(userId);
    // A new client reference is generated on every call, so a repeated run of this step does not
    // reuse the previous one.
    zeroAuthRequest.generateClientReference();
    Application application = autoPayViewModel.getApplication();
    Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
    ThreeDsTokenRequest threeDsTokenRequest = new ThreeDsTokenRequest(application);
    threeDsTokenRequest.setHost(remoteConfig.getString("mit_auth_host"));
    return threeDsTokenRequest.execute();
  }
}
