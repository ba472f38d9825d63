/*
 * Closes the paid-twice refund reason screen by finishing its activity, with no result set and no
 * other work.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

public final class PaidTwiceCloseClickListener implements View.OnClickListener {
  public final RefundReasonPaidTwiceActivity activity;

  public PaidTwiceCloseClickListener(RefundReasonPaidTwiceActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.finish();
  }
}
