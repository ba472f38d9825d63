/*
 * Lists vehicles in a RecyclerView with an icon for the vehicle type, the VRM, the nickname, and a
 * tick on the selected vehicle. The selection is held in selectedVehicle and compared by vehicle
 * id, so a Vehicle object from another list with the same id still matches. Tapping a row,
 * selectVehicleByVrm and setSelectedVehicle each store the vehicle and redraw all rows; the
 * adapter publishes no events, so callers read getSelectedVehicle.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.model.Vehicle;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

import java.util.ArrayList;

public class VehicleChooserAdapter extends RecyclerView.Adapter {
    private Vehicle selectedVehicle;
    private ArrayList<Vehicle> vehicles;

    public Vehicle getSelectedVehicle() {
        return this.selectedVehicle;
    }

    /**
     * Called from each row's click listener; the redraw clears the previous tick and shows the new
     * one.
     */
    public void selectVehicle(Vehicle vehicle, View view) {
        this.selectedVehicle = vehicle;
        notifyDataSetChanged();
    }

    /**
     * Scans in list order and selects the first vehicle whose VRM equals vrm exactly, returning
     * true; with no match the selection is left unchanged and false is returned. Example: with
     * VRMs "A1" and "B2", selectVehicleByVrm("B2") selects index 1 and returns true, while "b2"
     * returns false.
     */
    public boolean selectVehicleByVrm(String vrm) {
        int numberOfVehicles = getItemCount();
        for (int i = 0; i < numberOfVehicles; i++) {
            Vehicle vehicle = (Vehicle) this.vehicles.get(i);
            // vrm must be non-null; a vehicle with a null VRM simply does not match.
            if (vrm.equals(vehicle.getVrm())) {
                this.selectedVehicle = vehicle;
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void setSelectedVehicle(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
        notifyDataSetChanged();
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.vehicles;
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VehicleViewHolder viewHolder = (VehicleViewHolder) holder;
        Vehicle vehicle = (Vehicle) this.vehicles.get(position);
        int img = UiUtils.getVehicleIcon(vehicle.getVehicleType());
        viewHolder.vehicleTypeImage.setImageResource(img);
        boolean isSelected = false;
        Vehicle selectedVehicle = this.selectedVehicle;
        if (selectedVehicle != null) {
            // The selected vehicle's id must be non-null, or equals throws.
            isSelected = selectedVehicle.getVehicleId().equals(vehicle.getVehicleId());
        }
        viewHolder.vrmView.setText(vehicle.getVrm());
        viewHolder.descriptionView.setText(vehicle.getNickname());
        // Unselected rows hide the tick with GONE, so they reserve no space for it.
        viewHolder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // The lambda captures this row's Vehicle and is replaced on each rebind, so a recycled
        // holder selects its current vehicle.
        viewHolder.itemView.setOnClickListener(view -> selectVehicle(vehicle, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VehicleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_parking_choose_vehicle_item, viewGroup, false));
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;
        ImageView selectedIcon;
        ImageView vehicleTypeImage;
        TextView vrmView;

        VehicleViewHolder(View itemView) {
            super(itemView);
            this.vehicleTypeImage = (ImageView) itemView.findViewById(R.id.vehicle_type_image);
            this.vrmView = (TextView) itemView.findViewById(R.id.vehicleVrm);
            this.descriptionView = (TextView) itemView.findViewById(R.id.vehicleDescription);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.vehicleSelected);
        }
    }
}
