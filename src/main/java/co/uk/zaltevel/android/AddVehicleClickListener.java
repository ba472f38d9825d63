/*
 * Opens the vehicle details screen with no extras when the vehicle list's view is tapped. It
 * expects a result back under request code 1, so the list activity's result handler runs when that
 * screen finishes.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class AddVehicleClickListener implements View.OnClickListener {
    public final VehicleListActivity vehicleListActivity;

    public AddVehicleClickListener(VehicleListActivity vehicleListActivity) {
        this.vehicleListActivity = vehicleListActivity;
    }

    @Override
    public final void onClick(View view) {
        VehicleListActivity vehicleListActivity = this.vehicleListActivity;
        Intrinsics.checkNotNullParameter(vehicleListActivity, "this$0");
        vehicleListActivity.startActivityForResult(new Intent(vehicleListActivity, VehicleDetailsActivity.class), 1);
    }
}
