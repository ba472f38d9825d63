/*
 * Lists string items in a RecyclerView, shows a check icon on the row whose string equals
 * selectedItem, and emits the tapped row's string on a PublishSubject. A tap does not move the
 * check by itself; a subscriber to getSelectionObservable must call setSelectedItem to do that.
 * Both setters redraw all rows through notifyDataSetChanged.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

import java.util.List;

import rx.subjects.PublishSubject;

public class ChooseItemAdapter extends RecyclerView.Adapter {
    private List<String> items;
    private String selectedItem;
    private PublishSubject<String> selectionObservable = PublishSubject.create();

    public PublishSubject<String> getSelectionObservable() {
        return this.selectionObservable;
    }

    public ChooseItemAdapter(List<String> items, String selectedItem) {
        this.items = items;
        this.selectedItem = selectedItem;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List list = this.items;
        // A null items list gives zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChooseItemViewHolder vh = (ChooseItemViewHolder) holder;
        String item = this.items.get(position);
        vh.titleView.setText(item);
        // Matching uses equals on the row string, so a null selectedItem checks no row, and
        // duplicate strings equal to it would all show the check.
        if (item.equals(this.selectedItem)) {
            vh.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so titles stay aligned whether
            // or not a row is checked.
            vh.checkView.setVisibility(View.INVISIBLE);
        }
        // The lambda captures this row's string; it is replaced on every rebind, so a recycled
        // holder emits its current item.
        vh.itemView.setOnClickListener(view -> this.selectionObservable.onNext(item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ChooseItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_item_sheet_item, viewGroup, false));
    }

    public class ChooseItemViewHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        TextView titleView;

        ChooseItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.itemText);
            this.checkView = (ImageView) itemView.findViewById(R.id.itemSelected);
        }
    }
}
