/*
 * Listener set on the message banner only when the card check reports expiry; it opens
 * CardListActivity with no extras.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.CardListActivity;

class SelectZoneBookingActivity$5
  implements View.OnClickListener
{
  final SelectZoneBookingActivity activity;

  SelectZoneBookingActivity$5(SelectZoneBookingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.startActivity(new Intent(this.activity, CardListActivity.class));
  }
}
