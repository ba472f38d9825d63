/*
 * Menu item handler bound to one zone that hands the zone and the chosen item to
 * NearbyLocationAdapter.onZoneMenuItemClick.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MenuItem;

import androidx.appcompat.widget.K;

import app.account.model.ParkingZone;

public final class NearbyMenuClickListener implements K.b {
    public final NearbyLocationAdapter adapter;
    public final ParkingZone zone;

    public NearbyMenuClickListener(NearbyLocationAdapter adapter, ParkingZone zone) {
        this.adapter = adapter;
        this.zone = zone;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        NearbyLocationAdapter.onZoneMenuItemClick(adapter, zone, menuItem);
        // Returns false whatever the adapter did with the item.
        return false;
    }
}
