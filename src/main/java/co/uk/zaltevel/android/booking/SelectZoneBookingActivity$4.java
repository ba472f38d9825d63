package co.uk.zaltevel.android.booking;

import android.view.View;

import co.uk.zaltevel.android.model.Permit;

class SelectZoneBookingActivity$4
  implements View.OnClickListener
{
  final SelectZoneBookingActivity activity;

  SelectZoneBookingActivity$4(SelectZoneBookingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // The tag is the Permit set when this row was inflated.
    Permit permit = (Permit)view.getTag();
    if (permit.isMultiZone())
    {
      // Multi-zone permit: let the user pick one of its zones first
      this.activity.permitIntent.putExtra("PermitID", permit.getId());
      this.activity.startActivity(this.activity.permitIntent);
      return;
    }
    // Single-zone permit: go straight to booking with this permit
    this.activity.zoneIntent.putExtra("ZoneNum", permit.zoneNumber);
    // The id is parsed to int here, so a non-numeric id throws.
    this.activity.zoneIntent.putExtra("PermitID", Integer.parseInt(permit.getId()));
    this.activity.zoneIntent.putExtra("PermitType", permit.permitType);
    this.activity.startActivity(this.activity.zoneIntent);
  }
}
