/*
 * Shows a list of strings, one row each, inflating the same caller-supplied layout for every row.
 * The root view of that layout must be a TextView, because the holder casts it directly.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    /**
     * Held by reference; no method here notifies the adapter of later changes to the list.
     */
    private ArrayList<String> items;
    private int layoutId;

    public StringListAdapter(ArrayList<String> items, int layoutId){
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StringListAdapter.StringViewHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @NonNull
    @Override
    public StringListAdapter.StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardItem = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new StringListAdapter.StringViewHolder(cardItem);
    }

    static class StringViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public StringViewHolder(View itemView) {
            super(itemView);
            // Throws ClassCastException if the layout's root view is not a TextView.
            text = (TextView)itemView;
        }
    }
}
