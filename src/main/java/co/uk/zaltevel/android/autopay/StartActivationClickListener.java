/*
 * Starts auto-pay activation from AutoPayOnboardingActivity on click. It logs an
 * autopay_start_activation event, then opens AutoPayActivity for a result with request code 1.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

import kotlin.jvm.internal.Intrinsics;

public final class StartActivationClickListener implements View.OnClickListener {
  public final /* synthetic */ AutoPayOnboardingActivity activity;

  public StartActivationClickListener(AutoPayOnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    AutoPayOnboardingActivity autoPayOnboardingActivity = this.activity;
    int i = AutoPayOnboardingActivity.DEFAULT_STATE;
    Intrinsics.checkNotNullParameter(autoPayOnboardingActivity, "this$0");
    CompositeEventTracker compositeEventTracker = autoPayOnboardingActivity.eventTracker;
    // eventTracker is a lateinit property. If it is still unset, the click throws
    // UninitializedPropertyAccessException and neither the event nor the activity start happens.
    if (compositeEventTracker != null) {
      compositeEventTracker.track("autopay_start_activation", null);
      autoPayOnboardingActivity.startActivityForResult(AutoPayActivity.getIntentForActivation(autoPayOnboardingActivity), 1);
      return;
    }
    Intrinsics.throwUninitializedPropertyAccessException("eventTracker");
    throw null;
  }
}
