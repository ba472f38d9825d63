package co.uk.zaltevel.android.autopay;

import android.app.Application;

import app.api.PaymentCardTask;

import co.uk.zaltevel.android.PaymentDefaults;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func1;

/**
 * Ignores its input and fetches payment cards for country "GB" with the enabled flag set.
 */
public final class CountryAuthFunc implements Func1 {
  public final /* synthetic */ AutoPayViewModel viewModel;

  public CountryAuthFunc(AutoPayViewModel autoPayViewModel) {
    this.viewModel = autoPayViewModel;
  }

  @Override // rx.functions.Func1
  public final Object call(Object obj) {
    AutoPayViewModel autoPayViewModel = this.viewModel;
    int i = AutoPayViewModel.defaultValue;
    Intrinsics.checkNotNullParameter(autoPayViewModel, "this$0");
    Application application = autoPayViewModel.getApplication();
    // Only the companion is checked for null here. The application is passed on unchecked.
    Objects.requireNonNull(PaymentDefaults.Companion);
    PaymentCardTask paymentCardTask = new PaymentCardTask(application, "GB");
    paymentCardTask.setEnabled(true);
    return paymentCardTask.execute();
  }
}
