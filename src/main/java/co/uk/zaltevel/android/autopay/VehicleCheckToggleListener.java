package co.uk.zaltevel.android.autopay;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Flips the vehicle's selected flag and the row's checkbox together on each click.
 */
public final class VehicleCheckToggleListener implements View.OnClickListener {
  public final /* synthetic */ Vehicle vehicle;
  public final /* synthetic */ VehicleSelectionAdapter.VehicleViewHolder holder;

  public VehicleCheckToggleListener(Vehicle vehicle, VehicleSelectionAdapter.VehicleViewHolder vehicleViewHolder) {
    this.vehicle = vehicle;
    this.holder = vehicleViewHolder;
  }

  @Override // android.view.View$OnClickListener
  public final void onClick(View view) {
    Vehicle vehicle = this.vehicle;
    VehicleSelectionAdapter.VehicleViewHolder vehicleViewHolder = this.holder;
    Intrinsics.checkNotNullParameter(vehicle, "$vehicle");
    Intrinsics.checkNotNullParameter(vehicleViewHolder, "$holder");
    // The two are toggled independently, so they stay in step only if the checkbox matched the
    // vehicle when the row was bound.
    vehicle.setSelected(!vehicle.isSelected());
    vehicleViewHolder.getCheckBox().setChecked(!vehicleViewHolder.getCheckBox().isChecked());
  }
}
