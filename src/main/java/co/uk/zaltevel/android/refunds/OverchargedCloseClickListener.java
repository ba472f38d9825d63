/*
 * Closes the overcharged refund reason screen by finishing its activity, with no result set and no
 * other work.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

public final class OverchargedCloseClickListener implements View.OnClickListener {
  public final RefundReasonOverchargedActivity activity;

  public OverchargedCloseClickListener(RefundReasonOverchargedActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.finish();
  }
}
