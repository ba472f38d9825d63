/*
 * Handles the home button on the request-submitted screen: it opens the main screen on its help
 * tab, then finishes this screen so Back does not return to it.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class RequestSubmittedHomeClickListener implements View.OnClickListener {
  public final RefundCentreRequestSubmittedActivity activity;

  public RequestSubmittedHomeClickListener(RefundCentreRequestSubmittedActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.startActivity(MainActivity.createHelpTabIntent(activity));
    activity.finish();
  }
}
