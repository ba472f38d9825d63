/*
 * Flips the selected flag of one VehicleItem on each click; no view is updated here.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleToggleListener implements View.OnClickListener {
  public final /* synthetic */ VehicleItem vehicle;

  public VehicleToggleListener(VehicleItem vehicle) {
    this.vehicle = vehicle;
  }

  @Override // android.view.View$OnClickListener
  public final void onClick(View view) {
    VehicleItem vehicle = this.vehicle;
    Intrinsics.checkNotNullParameter(vehicle, "$vehicle");
    vehicle.setSelected(!vehicle.isSelected());
  }
}
