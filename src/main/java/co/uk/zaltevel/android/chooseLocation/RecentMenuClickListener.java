/*
 * Popup menu handler bound to one recent zone; it passes the zone and the chosen item to the
 * adapter's onMenuItemSelected and returns false whatever happened.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.account.model.ParkingZone;

public final class RecentMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final RecentLocationsAdapter adapter;
    public final ParkingZone zone;

    public RecentMenuClickListener(RecentLocationsAdapter adapter, ParkingZone zone) {
        this.adapter = adapter;
        this.zone = zone;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        adapter.onMenuItemSelected(zone, menuItem);
        return false;
    }
}
