/*
 * Shows a list of access points as item_door rows in a RecyclerView and reports taps through a
 * PublishSubject. onCreateViewHolder inflates a row and wires its click listener once.
 * onBindViewHolder then stores the door for that position in the holder and sets its text, so a
 * tap emits whichever door the recycled row was last bound to. Callers subscribe to getSelections
 * to receive taps.
 */
package co.uk.zaltevel.android.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AccessPoint;
import co.uk.zaltevel.android.R;

import java.util.List;

import rx.subjects.PublishSubject;

public class DoorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in. The adapter has no notify call of its own, so a caller who
     * changes this list must notify the adapter itself.
     */
    private List<AccessPoint> doors;
    private PublishSubject<AccessPoint> selections = PublishSubject.create();

    public class DoorViewHolder extends RecyclerView.ViewHolder {
        private AccessPoint door;
        private TextView description;

        public DoorViewHolder(View view) {
            super(view);
            this.description = (TextView) view.findViewById(R.id.description);
            // Emit the bound door whenever the row is tapped
            view.setOnClickListener(view1 -> DoorAdapter.this.selections.onNext(this.door));
        }

        public TextView getDescription() {
            return this.description;
        }

        public void setDoor(AccessPoint accessPoint) {
            this.door = accessPoint;
        }
    }

    public DoorAdapter(List<AccessPoint> list) {
        this.doors = list;
    }

    public PublishSubject<AccessPoint> getSelections() {
        return this.selections;
    }

    @Override
    public int getItemCount() {
        return this.doors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder d, int i) {
        DoorViewHolder doorViewHolder = (DoorViewHolder) d;
        AccessPoint accessPoint = this.doors.get(i);
        doorViewHolder.setDoor(accessPoint);
        doorViewHolder.getDescription().setText(accessPoint.getDescription());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DoorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_door, viewGroup, false));
    }
}
