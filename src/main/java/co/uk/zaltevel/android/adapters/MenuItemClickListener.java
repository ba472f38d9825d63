/*
 * Forwards a popup menu click to StringMenuAdapter.onMenuItemSelected with the row position fixed
 * at construction, and returns true so the popup treats the click as handled.
 */
package co.uk.zaltevel.android.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final StringMenuAdapter adapter;
    public final int position;

    public MenuItemClickListener(StringMenuAdapter stringMenuAdapter, int i) {
        this.adapter = stringMenuAdapter;
        this.position = i;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        adapter.onMenuItemSelected(position, menuItem);
        return true;
    }
}
