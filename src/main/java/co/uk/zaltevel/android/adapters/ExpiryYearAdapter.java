/*
 * Lists consecutive year strings, starting at the current calendar year, and tracks one selected
 * row. Tapping a year's text publishes that text through a subject, records the row as selected
 * and redraws every row so only that row shows as selected. Callers subscribe through
 * getYearClicks to learn which year was picked.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.subjects.PublishSubject;

public class ExpiryYearAdapter extends RecyclerView.Adapter {

    /**
     * Index of the selected row. The value -1 matches no row, so nothing appears selected until
     * the first tap.
     */
    private int selectedPosition;
    private PublishSubject<String> yearClicks;
    private List<String> years;

    public ExpiryYearAdapter(int count) {
        yearClicks = PublishSubject.create();
        selectedPosition = -1;
        // The years are fixed at construction. With current year Y and count 3 the rows are Y, Y+1
        // and Y+2, and a count of zero or less leaves the list empty.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(Integer.toString(year + i));
        }
        years = names;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpiryYearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_expiry_selector_years, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, int position) {
    	ExpiryYearViewHolder holder = (ExpiryYearViewHolder)holderBase;
        String yearText = years.get(position);
        holder.yearText.setText(yearText);
        holder.rootView.setSelected(position == selectedPosition);
        holder.yearText.setOnClickListener(view -> {
            yearClicks.onNext((String) holder.yearText.getText());
            selectedPosition = holder.getAdapterPosition();
            // A full refresh rebinds the previously selected row so it loses its selected state.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    public PublishSubject<String> getYearClicks() {
        return yearClicks;
    }

    public static class ExpiryYearViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        TextView yearText;

        public ExpiryYearViewHolder(View view) {
            super(view);
            rootView = view;
            this.yearText = view.findViewById(R.id.year_number);
        }
    }
}
