/*
 * Popup menu handler for one permit card: it binds the zone, permit and event tracker at
 * construction and passes them, with the chosen menu item, to the adapter's onPermitMenuItemClick.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.account.model.ParkingZone;
import app.account.model.Permit;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class LocationMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final PermitsAdapter adapter;
    public final ParkingZone zone;
    public final Permit permit;
    /**
     * The tracker is only handed on to the adapter; this class records nothing itself.
     */
    public final CompositeEventTracker tracker;

    public LocationMenuClickListener(PermitsAdapter adapter, ParkingZone zone, Permit permit, CompositeEventTracker tracker) {
        this.adapter = adapter;
        this.zone = zone;
        this.permit = permit;
        this.tracker = tracker;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        adapter.onPermitMenuItemClick(zone, permit, tracker, menuItem);
        // Always returns false. All handling is done by the adapter.
        return false;
    }
}
