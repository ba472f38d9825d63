/*
 * Toggles a VehicleItem's selection and the matching check box in one click.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleCheckToggleListener implements View.OnClickListener {
  public final /* synthetic */ VehicleItem vehicle;
  public final /* synthetic */ VehicleAdapter.VehicleViewHolder holder;

  public VehicleCheckToggleListener(VehicleItem vehicle, VehicleAdapter.VehicleViewHolder vehicleViewHolder) {
    this.vehicle = vehicle;
    this.holder = vehicleViewHolder;
  }

  @Override // android.view.View$OnClickListener
  public final void onClick(View view) {
    VehicleItem vehicle = this.vehicle;
    VehicleAdapter.VehicleViewHolder vehicleViewHolder = this.holder;
    Intrinsics.checkNotNullParameter(vehicle, "$vehicle");
    Intrinsics.checkNotNullParameter(vehicleViewHolder, "$holder");
    // The model and the check box each flip their own current value, so they stay in step only if
    // they agree before the click. For example, selected=true with an unchecked box ends as
    // selected=false with a checked box.
    vehicle.setSelected(!vehicle.isSelected());
    vehicleViewHolder.getCheckBox().setChecked(!vehicleViewHolder.getCheckBox().isChecked());
  }
}
