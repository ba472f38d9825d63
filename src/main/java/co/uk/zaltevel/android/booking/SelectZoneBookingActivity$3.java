/*
 * Listener for the history link, which opens ParkingSessionHistoryActivity from the owning
 * activity with no extras.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.ParkingSessionHistoryActivity;

class SelectZoneBookingActivity$3
  implements View.OnClickListener
{
  final SelectZoneBookingActivity activity;

  SelectZoneBookingActivity$3(SelectZoneBookingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.startActivity(new Intent(this.activity, ParkingSessionHistoryActivity.class));
  }
}
