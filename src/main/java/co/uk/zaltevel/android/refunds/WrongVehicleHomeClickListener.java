/*
 * Handles the home button on the wrong-vehicle reason screen by opening the main screen's help tab
 * and then finishing this screen.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class WrongVehicleHomeClickListener implements View.OnClickListener {
  public final RefundReasonWrongVehicleActivity activity;

  public WrongVehicleHomeClickListener(RefundReasonWrongVehicleActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.startActivity(MainActivity.createHelpTabIntent(activity));
    activity.finish();
  }
}
