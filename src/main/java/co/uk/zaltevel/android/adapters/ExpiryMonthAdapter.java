/*
 * Shows month numbers 1 to count as two-digit strings, highlights the tapped row by marking its
 * root view selected, and emits the tapped month's text on a PublishSubject. The highlighted row
 * is tracked by adapter position in selectedPosition.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class ExpiryMonthAdapter extends RecyclerView.Adapter {
    private List<String> months;
    private PublishSubject<String> monthSelectedSubject = PublishSubject.create();
    /**
     * Starts at -1, which matches no position, so no row is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        public final View itemRoot;
        TextView monthView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            this.monthView = (TextView) itemView.findViewById(R.id.month_number);
        }
    }

    public PublishSubject<String> getMonthSelectedObservable() {
        return this.monthSelectedSubject;
    }

    /**
     * Zero-pads single digits: count 12 gives "01" to "09", then "10", "11" and "12"; a count of 0
     * or less gives an empty list.
     */
    public ExpiryMonthAdapter(int count) {
        ArrayList<String> months = new ArrayList();
        for (int i = 1; i <= count; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(i < 10 ? "0" : "");
            sb.append(Integer.toString(i));
            months.add(sb.toString());
        }
        this.months = months;
    }

    @Override
    public int getItemCount() {
        return this.months.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthViewHolder monthViewHolder = (MonthViewHolder) holder;
        String month = this.months.get(position);
        monthViewHolder.monthView.setText(month);
        boolean isSelected = position == this.selectedPosition;
        monthViewHolder.itemRoot.setSelected(isSelected);
        monthViewHolder.monthView.setOnClickListener(v -> {
            // Emits the month text shown in the row at the time of the tap.
            this.monthSelectedSubject.onNext((String) monthViewHolder.monthView.getText());
            // getAdapterPosition reads the row's position at click time, then notifyDataSetChanged
            // rebinds every row so the old highlight clears and the new one shows.
            this.selectedPosition = monthViewHolder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_expiry_selector_months, viewGroup, false));
    }
}
