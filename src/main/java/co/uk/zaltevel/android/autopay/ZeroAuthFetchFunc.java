/*
 * Makes sure an AutoPayRegistration is available. A non-null input is passed straight on, while
 * null triggers an AutoPayRegistrationRequest for the stored card id, whose reply
 * ResponseToResultMapper reduces. That mapper can itself emit null when the server has no
 * registrations, so a null can still reach the next step.
 */
package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.account.model.AutoPayRegistration;
import app.api.AutoPayRegistrationRequest;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.functions.Func1;

public final class ZeroAuthFetchFunc implements Func1<AutoPayRegistration, Observable<AutoPayRegistration>> {
  public final /* synthetic */ AutoPayViewModel viewModel;
  /**
   * A boxed Integer passed as given to AutoPayRegistrationRequest; it is used only on the fetch
   * branch.
   */
  public final /* synthetic */ Integer cardId;

  public ZeroAuthFetchFunc(AutoPayViewModel autoPayViewModel, Integer cardId) {
    this.viewModel = autoPayViewModel;
    this.cardId = cardId;
  }

  @Override // rx.functions.Func1
  public final Observable<AutoPayRegistration> call(AutoPayRegistration autoPayRegistration) {
    Observable observable;
    AutoPayViewModel autoPayViewModel = this.viewModel;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    if (autoPayRegistration != null) {
      observable = Observable.just(autoPayRegistration);
    } else {
      Application application = autoPayViewModel.getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
      observable = new AutoPayRegistrationRequest(application, this.cardId).execute().flatMap(new ResponseToResultMapper(autoPayViewModel));
    }
    return observable;
  }
}
