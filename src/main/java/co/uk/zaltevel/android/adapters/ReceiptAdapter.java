/*
 * Shows parking sessions as receipt cards grouped under month headers, with an optional trailing
 * progress row for pagination. addItems fills the list and clearItems empties it. addProgressItem
 * and removeProgressItem add or drop a null entry at the end, which getItemViewType maps to the
 * progress layout. Binding fills the zone, vehicle and date text and checks the preceding row to
 * decide whether to show a month header. It also tags each card with its session so taps publish
 * that session through getItemClicks. Every change calls notifyDataSetChanged, so all rows are
 * rebound.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.ZoneType;
import co.uk.zaltevel.android.utils.ParkingDates;

import app.account.model.ParkingSession2;
import app.account.model.Vehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.subjects.PublishSubject;

public class ReceiptAdapter extends RecyclerView.Adapter {

    /**
     * Sessions in display order. A null entry stands for the progress row, not a session.
     */
    private ArrayList<ParkingSession2> items;
    private final PublishSubject<ParkingSession2> itemClicks;
    private ParkingDates dateUtils;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat monthFormat;

    public ReceiptAdapter() {
        this.items = new ArrayList<>();
        this.itemClicks = PublishSubject.create();
        this.dateUtils = new ParkingDates();
        // Both formats use the device's default locale, so month names follow the user's language.
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        this.monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a session card and type 0 is the progress row, and onCreateViewHolder handles
        // only these two values.
        return items.get(position) != null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            viewHolder = new ReceiptViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt_card, parent, false));
        } else if (viewType == 0) {
            viewHolder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_bar_pagination, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, int position) {

        // Progress rows have nothing to bind, so only receipt holders are filled.
        if(holderBase instanceof ReceiptViewHolder){
            final ReceiptViewHolder holder = (ReceiptViewHolder) holderBase;
            ParkingSession2 parkingSession = items.get(position);

            holder.zoneLocationText.setText(
                    String.format("%s - %s, %s",
                            parkingSession.getZoneNumber(), parkingSession.getZoneName(), parkingSession.getZoneLocation())
            );

            // Only the first vehicle's registration is shown. It is cleared when there is none, so
            // a recycled holder doesn't keep an earlier session's text.
            if(parkingSession.getVehicles() != null && parkingSession.getVehicles().size() > 0 && parkingSession.getVehicles().get(0) != null){
                Vehicle vehicle = parkingSession.getVehicles().get(0);
                holder.vrmText.setText(vehicle.getVrm());
            } else {
                holder.vrmText.setText("");
            }

            ParkingSession2 nextParkingSession = null;
            if(position >= 1){
                nextParkingSession = items.get(position-1);
            }

            // The shown purchase date is the session's parsed end date, or blank when parsing
            // gives null.
            Date date = dateUtils.parseEndDate(parkingSession);
            if (date != null){
                holder.purchaseDateText.setText(dateFormat.format(date));
            } else {
                holder.purchaseDateText.setText("");
            }

            // Hide the header first, since a recycled holder may still show one from an earlier
            // binding.
            setHeaderText(holder, null);
            Date startDate = dateUtils.parseEndDate(items.get(position));
            if(position == 0) {
                //show month group header for the first element
                if(startDate != null) {
                    setHeaderText(holder, monthFormat.format(startDate));
                }
            } else if(nextParkingSession != null) {
                //for remaining elements show group header when month/year changes
                Date nextStartDate = dateUtils.parseEndDate(nextParkingSession);
                // A header appears when this row's end date falls in a different month or year
                // from the row at position-1. For rows dated in one month, the same month, then
                // the next month, rows 0 and 2 get headers. If either date is null, no header is
                // shown.
                if(startDate != null && nextStartDate != null) {
                    Calendar calendarCurrent = Calendar.getInstance();
                    calendarCurrent.setTime(startDate);
                    Calendar calendarNext = Calendar.getInstance();
                    calendarNext.setTime(nextStartDate);
                    int yearCurrent = calendarCurrent.get(Calendar.YEAR);
                    int yearNext = calendarNext.get(Calendar.YEAR);
                    if (calendarCurrent.get(Calendar.MONTH) != calendarNext.get(Calendar.MONTH)
                            || yearCurrent != yearNext) {
                        setHeaderText(holder, monthFormat.format(startDate));
                    }
                }
            }

            // The green default icon covers any zone type that is neither on-street nor
            // off-street.
            if(parkingSession.getZoneType() != null){
                int iconId = R.drawable.ic_park_filled_green;
                if (parkingSession.getZoneType().equals(ZoneType.ON_STREET.getValue())) {
                    iconId = R.drawable.ic_parking_onstreet;
                } else if (parkingSession.getZoneType().equals(ZoneType.OFF_STREET.getValue())) {
                    iconId = R.drawable.ic_parking_offstreet;
                }
                holder.zoneLocationText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            }

            // The listener reads the session from the clicked view's tag, which is set just below
            // to this row's session.
            final View.OnClickListener sessionClickListener = selectedView ->
                    itemClicks.onNext((ParkingSession2) selectedView.getTag());

            holderBase.itemView.setTag(parkingSession);
            holderBase.itemView.setOnClickListener(sessionClickListener);
        }
    }

    private void setHeaderText(ReceiptViewHolder holder, String text) {
        // A null text hides the whole header group with GONE so it takes no space; any other text
        // shows it.
        holder.headerGroup.setVisibility(text != null ? View.VISIBLE : View.GONE);
        holder.monthText.setText(text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<ParkingSession2> sessions){
        items.addAll(sessions);
        notifyDataSetChanged();
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public PublishSubject<ParkingSession2> getItemClicks() {
        return itemClicks;
    }

    // A null item is shown as a pagination progress row
    public void addProgressItem(){
        // An empty list gets no progress row.
        if(items.size() > 0){
            items.add(null);
            notifyDataSetChanged();
        }
    }

    public void removeProgressItem(){
        if(items.size() > 0){
            // Only a null in the last slot is removed, so calling this with no progress row
            // present leaves the list unchanged.
            if(items.get(items.size()-1) == null){
                items.remove(items.size()-1);
                notifyDataSetChanged();
            }
        }

    }

    static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        TextView zoneLocationText;
        TextView vrmText;
        TextView purchaseDateText;
        LinearLayout headerGroup;
        TextView monthText;
        public ReceiptViewHolder(View view) {
            super(view);
            headerGroup = view.findViewById(R.id.item_receipt_group_header);
            monthText = view.findViewById(R.id.purchase_month_text_view);
            zoneLocationText = view.findViewById(R.id.zone_location_text_view);
            vrmText = view.findViewById(R.id.vrm_text_view);
            purchaseDateText = view.findViewById(R.id.purchase_date_text_view);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }
}
