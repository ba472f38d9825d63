/*
 * LiveData observer that shows a short toast saying the vehicle type is not allowed in this car
 * park whenever the observed Boolean is true; false does nothing.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.widget.Toast;

import co.uk.zaltevel.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleTypeToastObserver implements androidx.lifecycle.Observer {
    public final FirstBookingCheckDetailsFragment fragment;

    public VehicleTypeToastObserver(FirstBookingCheckDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        FirstBookingCheckDetailsFragment fragment = this.fragment;
        Boolean notAllowed = (Boolean) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null value throws NullPointerException here, before the unboxing in the if below.
        Intrinsics.checkNotNullExpressionValue(notAllowed, "it");
        if (notAllowed) {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.this_vehicle_type_is_not_allowed_in_this_car_park), Toast.LENGTH_SHORT).show();
        }
    }
}
