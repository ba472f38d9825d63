/*
 * Error callback for the overcharged enquiry request: it stops the loading indicator, then passes
 * the throwable to the shared UI helper to show a message.
 */
package co.uk.zaltevel.android.refunds;

import co.uk.zaltevel.android.utils.UiUtils;

import rx.functions.Action1;

public final class OverchargedErrorObserver implements Action1<Throwable> {
  public final RefundReasonOverchargedActivity activity;

  public OverchargedErrorObserver(RefundReasonOverchargedActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Throwable error) {
    activity.showLoading(false);
    UiUtils.showThrowableMessage(activity, error, false);
  }
}
