/*
 * Item click listener for the permit zone list. It uses the tapped position to pick a zone from
 * the same list the adapter displays, then starts BookingTariffActivity for result with the zone,
 * the permit ID and the permit type.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.uk.zaltevel.android.model.Zone;

import java.util.ArrayList;

class SelectZonePermitBookingActivity$1
  implements AdapterView.OnItemClickListener
{
  final SelectZonePermitBookingActivity activity;
  /**
   * The same list that was given to the adapter, so list positions map directly to zones.
   */
  final ArrayList zones;

  SelectZonePermitBookingActivity$1(SelectZonePermitBookingActivity activity, ArrayList zones)
  {
    this.activity = activity;
    this.zones = zones;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Once zone chosen, go to booking screen and specify permit ID to use
    Intent intent = new Intent().setClass(this.activity.getBaseContext(), BookingTariffActivity.class);
    intent.putExtra("ZoneNum", Integer.parseInt(((Zone)this.zones.get(position)).getId()));
    // Reads the activity's permit when the item is clicked; loadPermitZones sets it before this
    // listener is attached.
    intent.putExtra("PermitID", Integer.parseInt(this.activity.permit.getId()));
    intent.putExtra("PermitType", this.activity.permit.permitType);
    this.activity.startActivityForResult(intent, 200);
  }
}
