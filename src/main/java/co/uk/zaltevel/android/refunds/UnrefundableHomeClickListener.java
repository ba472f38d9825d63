/*
 * Handles the home button on the unrefundable reason screen by opening the main screen's help tab
 * and then finishing this screen.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class UnrefundableHomeClickListener implements View.OnClickListener {
  public final RefundReasonUnrefundableActivity activity;

  public UnrefundableHomeClickListener(RefundReasonUnrefundableActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.startActivity(MainActivity.createHelpTabIntent(activity));
    activity.finish();
  }
}
