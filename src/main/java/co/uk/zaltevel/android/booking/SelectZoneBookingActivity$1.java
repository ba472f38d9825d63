/*
 * Editor-action listener for the zone input field, which forwards submissions to the owning
 * activity's submitZone.
 */
package co.uk.zaltevel.android.booking;

import android.view.KeyEvent;
import android.widget.TextView;

import co.uk.zaltevel.android.R;

class SelectZoneBookingActivity$1
  implements TextView.OnEditorActionListener
{
  final SelectZoneBookingActivity activity;

  SelectZoneBookingActivity$1(SelectZoneBookingActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Returns true to consume the action it handled; for any other action it returns false, leaving
   * default handling in place.
   */
  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // Submit on the park action or on the enter key (IME_NULL)
    if ((actionId == R.id.parkAction) || (actionId == 0))
    {
      this.activity.submitZone();
      return true;
    }
    return false;
  }
}
