/*
 * Long-press handler for a permit card that forwards its fixed holder to the adapter and returns
 * the adapter's answer, so the adapter decides whether the press is consumed.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.View;

public final class LocationLongClickListener implements View.OnLongClickListener {
    public final PermitsAdapter adapter;
    public final PermitsAdapter.PermitViewHolder holder;

    public LocationLongClickListener(PermitsAdapter adapter, PermitsAdapter.PermitViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        return adapter.onPermitCardLongClick(holder);
    }
}
