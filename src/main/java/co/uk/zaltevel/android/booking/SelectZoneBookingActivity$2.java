/*
 * Park button listener, which runs the same validation and submission as the keyboard action
 * through submitZone.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

class SelectZoneBookingActivity$2
  implements View.OnClickListener
{
  final SelectZoneBookingActivity activity;

  SelectZoneBookingActivity$2(SelectZoneBookingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.submitZone();
  }
}
