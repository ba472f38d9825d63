/*
 * Reduces a GetAutoPayRegistrationsResponse to at most one AutoPayRegistration, or to an error. A
 * successful reply emits its first registration, or null when there is none. A failed reply emits
 * ApiErrorException holding the first server error message, falling back to the generic message
 * from UiUtils. ZeroAuthFetchFunc applies this through flatMap after an
 * AutoPayRegistrationRequest, and ErrorHandlerAction shows the ApiErrorException text unchanged.
 */
package co.uk.zaltevel.android.autopay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.account.model.AutoPayRegistration;
import api.model.response.ErrorDetail;
import api.model.response.GetAutoPayRegistrationsResponse;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class ResponseToResultMapper implements Func1<GetAutoPayRegistrationsResponse, Observable<AutoPayRegistration>> {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public ResponseToResultMapper(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Func1
  public final Observable<AutoPayRegistration> call(GetAutoPayRegistrationsResponse getAutoPayRegistrationsResponse) {
    Observable observable;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Boolean isSuccess = getAutoPayRegistrationsResponse.isSuccess();
    Intrinsics.checkNotNullExpressionValue(isSuccess, "it.isSuccess");
    if (isSuccess.booleanValue()) {
      Collection<AutoPayRegistration> registrations = getAutoPayRegistrationsResponse.getRegistrations();
      // XOR with true negates, so this holds only when the list is non-null and has at least one
      // entry; for [A, B] only A is emitted.
      if ((registrations == null || registrations.isEmpty()) ^ true) {
        ArrayList<AutoPayRegistration> registrations2 = getAutoPayRegistrationsResponse.getRegistrations();
        Intrinsics.checkNotNull(registrations2);
        observable = Observable.just(registrations2.get(0));
        return observable;
      }
      // RxJava 1 lets just(null) emit a null item, so a success with no registrations yields null
      // rather than an empty stream or an error.
      observable = Observable.just(null);
      return observable;
    }
    // messageLabel holds the label for the not-null check, so a null message is reported against the
    // expression that produced it.
    String messageLabel = "getGenericErrorMessage(getApplication())";
    if (getAutoPayRegistrationsResponse.getErrors() != null) {
      Collection<ErrorDetail> errors = getAutoPayRegistrationsResponse.getErrors();
      Intrinsics.checkNotNull(errors);
      Intrinsics.checkNotNullExpressionValue(errors, "it.errors!!");
      // A non-null but empty error list falls through to the generic message below, the same as a
      // null list.
      if (!errors.isEmpty()) {
        List<ErrorDetail> errors2 = getAutoPayRegistrationsResponse.getErrors();
        Intrinsics.checkNotNull(errors2);
        String errorMessage = errors2.get(0).getErrorMessage();
        messageLabel = "it.errors!![0].errorMessage";
        Intrinsics.checkNotNullExpressionValue(errorMessage, messageLabel);
        return Observable.error(new AutoPayViewModel.ApiErrorException(errorMessage));
      }
    }
    String genericErrorMessage = UiUtils.getGenericErrorMessage(autoPayViewModel.getApplication());
    Intrinsics.checkNotNullExpressionValue(genericErrorMessage, messageLabel);
    return Observable.error(new AutoPayViewModel.ApiErrorException(genericErrorMessage));
  }
}
