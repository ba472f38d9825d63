/*
 * A LiveData observer for the vehicle-selection fragment; it shows a short toast when the observed
 * flag says the vehicle type is not allowed in this car park.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleTypeNotAllowedObserver implements Observer<Boolean> {
    public final SelectVehicleFragment fragment;

    public VehicleTypeNotAllowedObserver(SelectVehicleFragment selectVehicleFragment) {
        this.fragment = selectVehicleFragment;
    }

    @Override
    public final void onChanged(Boolean notAllowed) {
        SelectVehicleFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null value throws NullPointerException; false does nothing, so the toast appears only
        // for true.
        Intrinsics.checkNotNullExpressionValue(notAllowed, "it");
        if (notAllowed.booleanValue()) {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.this_vehicle_type_is_not_allowed_in_this_car_park), Toast.LENGTH_SHORT).show();
        }
    }
}
