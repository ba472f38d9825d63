/*
 * Shows a list of parking sessions as cards with vehicle, zone, cost and date text. The adapter
 * holds the caller's list reference without copying it. It publishes the tapped session through
 * getItemClicks when either the card or its details button is pressed. Each bind resets every text
 * field before filling it, since holders are reused across rows.
 */
package co.uk.zaltevel.android.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.MoneyFormatter;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.utils.VehicleFormatter;

import app.account.model.ParkingSession2;
import app.account.model.Vehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.subjects.PublishSubject;

public class SessionCardAdapter2 extends RecyclerView.Adapter {

    /**
     * The same list object passed to the constructor, so the caller's later changes to it are read
     * at the next bind.
     */
    private List<ParkingSession2> sessions;
    private final PublishSubject<ParkingSession2> itemClicks;
    private MoneyFormatter costFormatter;
    private SimpleDateFormat dateFormat;
    private ParkingDates dateUtils;
    private VehicleFormatter zoneTextHelper;

    public SessionCardAdapter2(List<ParkingSession2> sessionList) {
        this.itemClicks = PublishSubject.create();
        this.sessions = sessionList;
        this.dateUtils = new ParkingDates();
        this.costFormatter = new MoneyFormatter();
        this.zoneTextHelper = new VehicleFormatter();
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SessionCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_card_unpaid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, int position) {
        SessionCardViewHolder holder = (SessionCardViewHolder) holderBase;
        ParkingSession2 parkingSession = this.sessions.get(position);

        // Show the first vehicle's name, falling back to its VRM
        ArrayList<Vehicle> vehicles = parkingSession.getVehicles();
        String vehicleName = "";
        // A first vehicle with an empty nickname and a VRM shows the VRM. A missing vehicle list,
        // an empty list or a null first vehicle leaves the text blank.
        if (vehicles != null && !vehicles.isEmpty()) {
            Vehicle vehicle = vehicles.get(0);
            if (vehicle != null) {
                if (!TextUtils.isEmpty(vehicle.getNickname())) {
                    vehicleName = vehicle.getNickname();
                } else if (!TextUtils.isEmpty(vehicle.getVrm())) {
                    vehicleName = vehicle.getVrm();
                }
            }
        }
        holder.vehicleNameText.setText(vehicleName);

        holder.zoneText.setText(String.format("%s - %s, %s", parkingSession.getZoneNumber(),
                parkingSession.getZoneName(), parkingSession.getZoneLocation()));
        // The card's menu view is hidden on every bind.
        holder.menuView.setVisibility(View.GONE);

        // Cost stays blank unless both the costs object and its total are present; the total is
        // formatted by MoneyFormatter.
        holder.expiredCostText.setText("");
        if(parkingSession.getCosts() != null) {
            if(parkingSession.getCosts().getTotal() != null){
                String formattedCost = costFormatter.format(parkingSession.getCosts().getTotal());
                holder.expiredCostText.setText(formattedCost);
            }
        }

        // The date shown is the session's parsed start date, or blank when parsing gives null.
        holder.expiredDateText.setText("");
        Date date = dateUtils.parseStartDate(parkingSession);
        if (date != null){
            holder.expiredDateText.setText(dateFormat.format(date));
        }

        // One listener serves both the card and the details button. Each view carries the session
        // as its tag, so either tap publishes the same session.
        final View.OnClickListener sessionClickListener = selectedView ->
                itemClicks.onNext((ParkingSession2) selectedView.getTag());
        holder.itemView.setTag(parkingSession);
        holder.itemView.setOnClickListener(sessionClickListener);
        // The details button is looked up on every bind instead of being held in the view holder.
        Button detailsButton = holder.itemView.findViewById(R.id.details_button);
        detailsButton.setTag(parkingSession);
        detailsButton.setOnClickListener(sessionClickListener);
    }

    @Override
    public int getItemCount() {
        return this.sessions.size();
    }

    public PublishSubject<ParkingSession2> getItemClicks() {
        return itemClicks;
    }

    /**
     * Holds the text views filled on each bind and the menu view that binding hides.
     */
    public static class SessionCardViewHolder extends RecyclerView.ViewHolder {
        TextView expiredCostText;
        TextView expiredDateText;
        TextView zoneText;
        TextView vehicleNameText;
        View menuView;

        SessionCardViewHolder(View view) {
            super(view);
            this.zoneText = view.findViewById(R.id.zone_number_and_name);
            this.vehicleNameText = view.findViewById(R.id.vehicle_name);
            this.expiredDateText = view.findViewById(R.id.item_session_card_expired_date);
            this.expiredCostText = view.findViewById(R.id.item_session_card_expired_cost);
            this.menuView = view.findViewById(R.id.menu);
        }
    }
}
