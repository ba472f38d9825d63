/*
 * Handles the GetThreeDsResponse of a ThreeDsTokenRequest, as produced by MitAuthHostFetcher. On
 * success it records the response's reference id on the ZeroAuthRequest, then starts a
 * TokenFetcher with the SDK from VerificationSdkManager and the setup token and emits the
 * resulting String. On failure it emits UnsuccessfulResponseException. That String is the input
 * type ZeroAuthCardinalFunc expects.
 */
package co.uk.zaltevel.android.autopay;

import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException;
import co.uk.zaltevel.android.checkout.TokenFetcher;
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager;

import app.account.request.ZeroAuthRequest;
import api.model.response.GetThreeDsResponse;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class SetupTokenFunc implements Func1<GetThreeDsResponse, Observable<String>> {
  public final /* synthetic */ ZeroAuthRequest zeroAuthRequest;
  public final /* synthetic */ VerificationSdkManager settings;

  public SetupTokenFunc(ZeroAuthRequest zeroAuthRequest, VerificationSdkManager verificationSdkManager) {
    this.zeroAuthRequest = zeroAuthRequest;
    this.settings = verificationSdkManager;
  }

  @Override // rx.functions.Func1
  public final Observable<String> call(GetThreeDsResponse getThreeDsResponse) {
    Observable observable;
    ZeroAuthRequest zeroAuthRequest = this.zeroAuthRequest;
    VerificationSdkManager verificationSdkManager = this.settings;
    Intrinsics.checkNotNullParameter(zeroAuthRequest, "$zeroAuthRequest");
    Intrinsics.checkNotNullParameter(getThreeDsResponse, "setupTokenResponse");
    Boolean isSuccess = getThreeDsResponse.isSuccess();
    Intrinsics.checkNotNullExpressionValue(isSuccess, "setupTokenResponse.isSuccess");
    if (isSuccess.booleanValue()) {
      // The reference id is written before the fetch starts, so it stays on the request even if
      // the fetch later fails; ZeroAuthCardinalFunc sets it back to null.
      zeroAuthRequest.setThreeDSecureReferenceId(getThreeDsResponse.getReferenceId());
      observable = new TokenFetcher(verificationSdkManager.getSdk(), getThreeDsResponse.getSetupToken()).fetch();
    } else {
      observable = Observable.error(new UnsuccessfulResponseException(getThreeDsResponse));
    }
    return observable;
  }
}
