/*
 * Long-press handler that passes its fixed holder and the pressed view to
 * NearbyLocationAdapter.onItemLongClick. Because the holder is set at construction, each listener
 * serves one item.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterLongClickListener implements View.OnLongClickListener {
    public final NearbyLocationAdapter adapter;
    public final RecyclerView.D holder;

    public AdapterLongClickListener(NearbyLocationAdapter adapter, RecyclerView.D holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        NearbyLocationAdapter.onItemLongClick(adapter, holder, view);
        // Returns true, so the long press is reported as consumed.
        return true;
    }
}
