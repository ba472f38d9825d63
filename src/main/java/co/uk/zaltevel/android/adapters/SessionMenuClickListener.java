/*
 * Opens the active-session popup menu anchored to a ScheduledSessionAdapter row's menu view, shows
 * or hides the change-vehicle and receipts items from the flags given at construction, and passes
 * the picked item with that row's session to adapter.handleMenuItem.
 */
package co.uk.zaltevel.android.adapters;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

public final class SessionMenuClickListener implements View.OnClickListener {
    public final ScheduledSessionAdapter adapter;
    public final boolean showChangeVehicle;
    public final boolean showReceipts;

    public SessionMenuClickListener(ScheduledSessionAdapter scheduledSessionAdapter, boolean showChangeVehicle, boolean showReceipts) {
        this.adapter = scheduledSessionAdapter;
        this.showChangeVehicle = showChangeVehicle;
        this.showReceipts = showReceipts;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view's tag must be a ScheduledViewHolder, otherwise the cast fails.
        ScheduledSessionAdapter.ScheduledViewHolder holder = (ScheduledSessionAdapter.ScheduledViewHolder) view.getTag();
        PopupMenu popupMenu = new PopupMenu(holder.itemView.getContext(), holder.menu);
        // TOP | END aligns the popup with the anchor's top and end edges.
        popupMenu.setGravity(Gravity.TOP | Gravity.END);
        popupMenu.getMenuInflater().inflate(R.menu.menu_session_active, popupMenu.getMenu());
        ((MenuBuilder) popupMenu.getMenu()).findItem(R.id.action_change_vehicle).setVisible(showChangeVehicle);
        ((MenuBuilder) popupMenu.getMenu()).findItem(R.id.action_show_receipts).setVisible(showReceipts);
        // The session is read once when the menu opens, so the menu acts on the session bound at
        // that moment even if the holder is rebound before an item is picked.
        ParkingSession2 session = holder.session;
        // handleMenuItem's boolean result becomes the listener's result, which tells PopupMenu
        // whether the click was handled.
        popupMenu.setOnMenuItemClickListener(item -> adapter.handleMenuItem(session, item));
        UiUtils.forceShowMenuIcons(popupMenu);
        popupMenu.show();
    }
}
