/*
 * Handles the home button on the vehicle-changed success screen: it opens the main screen on its
 * help tab, then finishes this screen so Back does not lead to it.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class ChangedVehicleHomeClickListener implements View.OnClickListener {
  public final RefundCentreSuccessfullyChangedVehicleActivity activity;

  public ChangedVehicleHomeClickListener(RefundCentreSuccessfullyChangedVehicleActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    activity.startActivity(MainActivity.createHelpTabIntent(activity));
    activity.finish();
  }
}
