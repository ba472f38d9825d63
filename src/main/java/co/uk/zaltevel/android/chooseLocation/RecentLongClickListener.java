/*
 * Long-press handler that asks the adapter to show the popup menu for its fixed holder, passing
 * the pressed view along, and reports the press as consumed.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.View;

public final class RecentLongClickListener implements View.OnLongClickListener {
    public final RecentLocationsAdapter adapter;
    public final ParkingCardViewHolder holder;

    public RecentLongClickListener(RecentLocationsAdapter adapter, ParkingCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        adapter.showPopupMenu(holder, view);
        // Returns true, so the long press is reported as consumed.
        return true;
    }
}
