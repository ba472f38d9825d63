/*
 * Turns scheduled parking sessions into RecyclerView cards and reports taps as events on one
 * PublishSubject per action, which callers reach through the getters. getItemViewType sorts each
 * session into one of four kinds, and onCreateViewHolder maps these to three layouts.
 * onBindViewHolder fills in the vehicle, zone, start text and remaining time, then wires buttons
 * whose listeners read the session back from the view's tag. The overflow menu appears only when a
 * vehicle swap or a receipt is available, and handleMenuItem sends the chosen menu item id to the
 * change-vehicle or receipt subject. setSessions replaces the whole list and rebinds every row.
 */
package co.uk.zaltevel.android.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.utils.ZoneUtils;

import app.account.model.ParkingSession2;
import app.account.model.Vehicle;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;
import androidx.core.content.ContextCompat;

public class ScheduledSessionAdapter extends RecyclerView.Adapter<ScheduledSessionAdapter.ScheduledViewHolder> {

    /**
     * PublishSubject passes each click only to observers subscribed at that moment, so taps made
     * before a caller subscribes are dropped.
     */
    private final PublishSubject<ParkingSession2> extendClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> changeVehicleClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> detailsClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> receiptClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> cancelClicks = PublishSubject.create();

    private final Activity activity;
    /**
     * Holds the caller's list reference as given; setSessions swaps it for another one.
     */
    private List<ParkingSession2> sessions;
    private final DateTimeHelper dateFormatter;
    private final ParkingDates endTimeHelper;
    private final ZoneUtils zoneUtils;
    /**
     * Read once here, so a later remote-config change affects only adapters built after it.
     */
    private final boolean showSwapVrm;

    public ScheduledSessionAdapter(Activity activity, List<ParkingSession2> items) {
        this.activity = activity;
        this.sessions = items;
        this.dateFormatter = new DateTimeHelper();
        this.endTimeHelper = new ParkingDates();
        this.zoneUtils = new ZoneUtils();
        this.showSwapVrm = RemoteConfig.getInstance().getBoolean("show_swap_vrm");
    }

    public PublishSubject<ParkingSession2> getCancelClicks() {
        return cancelClicks;
    }

    public PublishSubject<ParkingSession2> getExtendClicks() {
        return extendClicks;
    }

    /**
     * Same index space as the RecyclerView positions, so an out-of-range position throws from
     * List.get.
     */
    public ParkingSession2 getItem(int position) {
        return sessions.get(position);
    }

    public PublishSubject<ParkingSession2> getDetailsClicks() {
        return detailsClicks;
    }

    public PublishSubject<ParkingSession2> getChangeVehicleClicks() {
        return changeVehicleClicks;
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    /**
     * View types: 0 is extendable, 1 is not extendable, 2 is ParkBee start/stop, and 3 is other
     * start/stop. A null charge method counts as not start/stop.
     */
    @Override
    public int getItemViewType(int position) {
        final ParkingSession2 session = sessions.get(position);
        if (session.getChargeMethod() != null && session.getChargeMethod().equals(ActionType.STOPSTART.getValue())) {
            if (session.getProvider() == Provider.ParkBee) {
                return 2;
            } else {
                return 3;
            }
        } else {
            if (!session.isExtendable()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public PublishSubject<ParkingSession2> getReceiptClicks() {
        return receiptClicks;
    }

    /**
     * Returns false for any item other than change-vehicle and show-receipts, which lets the
     * caller pass the item on to other handling.
     */
    public boolean handleMenuItem(ParkingSession2 session, MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_change_vehicle) {
            changeVehicleClicks.onNext(session);
        } else if (item.getItemId() == R.id.action_show_receipts){
            receiptClicks.onNext(session);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledViewHolder holder, int position) {

        ParkingSession2 session = sessions.get(position);
        final ArrayList<Vehicle> vehicles = session.getVehicles();

        // Only the first vehicle is shown. An empty list, or a null first entry, clears the name.
        if (!vehicles.isEmpty() && vehicles.get(0) != null) {
            holder.vehicleName.setText(vehicles.get(0).getVrm());
        } else {
            holder.vehicleName.setText("");
        }

        //put correct icon depending on zone type
        boolean isZoneCar = session.getZoneType() != null && zoneUtils.isTypeTwo(Integer.valueOf(Integer.parseInt(session.getZoneType())));
        // A non-null zone type must parse as an integer or Integer.parseInt throws
        // NumberFormatException during bind; a null zone type skips the parse and gets the
        // on-street icon.
        int dr = isZoneCar ? R.drawable.ic_parking_offstreet : R.drawable.ic_parking_onstreet;
        Drawable drawable = ContextCompat.getDrawable(activity, dr);

        holder.zoneNumber.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.zoneNumber.setText(session.getZoneNumber());

        holder.timerType.setText(activity.getString(
                R.string.session_scheduled_card_start_date_time,
                dateFormatter.getDefaultDateTimeFormat(activity).format(endTimeHelper.parseExpiryDate(session))
        ));

        // The remaining time is formatted once per bind and does not update until the row is bound
        // again.
        holder.timer.setText(endTimeHelper.formatRemaining(activity.getResources(), session));

        // The card and the details button share this one listener, and it reads the session from
        // the tag, so a recycled view emits the session it was last bound to.
        View.OnClickListener detailsListener = v -> detailsClicks.onNext((ParkingSession2) v.getTag());

        // The menu below is tagged with the holder itself, so the session travels with the holder
        // rather than the menu view.
        holder.session = session;
        holder.itemView.setTag(session);
        holder.itemView.setOnClickListener(detailsListener);

        Button detailsButton = holder.itemView.findViewById(R.id.details_button);
        detailsButton.setTag(session);
        detailsButton.setOnClickListener(detailsListener);

        // Swap needs the remote flag and exactly one vehicle; with zero or two vehicles it is not
        // offered.
        final boolean canSwapVehicle = showSwapVrm && vehicles.size() == 1;
        final boolean hasReceipt = !TextUtils.isEmpty(session.getVatInvoiceId());

        // INVISIBLE keeps the menu's space in the layout, and clearing the listener stops a
        // recycled card from keeping the previous session's menu.
        if (canSwapVehicle || hasReceipt) {
            holder.menu.setTag(holder);
            holder.menu.setOnClickListener(new SessionMenuClickListener(this, canSwapVehicle, hasReceipt));
            holder.menu.setVisibility(View.VISIBLE);
        } else {
            holder.menu.setOnClickListener(null);
            holder.menu.setVisibility(View.INVISIBLE);
        }

        // Only types 0 and 3 need extra wiring; types 1 and 2 get none here.
        switch (getItemViewType(position)) {
            case 0:
                Button extendButton = holder.itemView.findViewById(R.id.extend_button);
                extendButton.setTag(session);
                extendButton.setOnClickListener(v -> extendClicks.onNext((ParkingSession2) v.getTag()));
                break;
            case 3:
                Button button = holder.itemView.findViewById(R.id.cancel_button);
                button.setTag(session);
                button.setOnClickListener(v -> cancelClicks.onNext((ParkingSession2) v.getTag()));
                break;
        }
    }

    @NonNull
    @Override
    public ScheduledSessionAdapter.ScheduledViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutResourceId;

        // Type 2 falls through to default, so ParkBee and non-extendable sessions share the
        // buy-time layout; these cases must match the switch in onBindViewHolder, which looks up
        // extend_button for type 0 and cancel_button for type 3.
        switch (viewType) {
            case 0:
                layoutResourceId = R.layout.item_session_card_scheduled_extendable;
                break;
            case 3:
                layoutResourceId = R.layout.item_session_card_scheduled_startstop;
                break;
            default:
                layoutResourceId = R.layout.item_session_card_scheduled_buytime;

        }

        View cardItem = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);

        return new ScheduledViewHolder(cardItem);
    }

    /**
     * Static, so it keeps no reference to the adapter; each view is looked up once per inflated
     * card, not on every bind.
     */
    static class ScheduledViewHolder extends RecyclerView.ViewHolder {

        ParkingSession2 session;
        TextView zoneNumber;
        TextView vehicleName;
        TextView timerType;
        TextView timer;
        ImageView menu;
        View menuAnchor;

        ScheduledViewHolder(View v) {
            super(v);
            zoneNumber = v.findViewById(R.id.zone_number);
            vehicleName = v.findViewById(R.id.vehicle_name);
            timerType = v.findViewById(R.id.timer_type);
            timer = v.findViewById(R.id.timer);
            menu = v.findViewById(R.id.menu);
            menuAnchor = v.findViewById(R.id.menu_anchor);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row with no item animations.
     */
    public void setSessions(List<ParkingSession2> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }
}
