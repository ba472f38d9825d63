/*
 * Observer that reacts to each emitted message by clearing the booking view model's auth
 * requirement, then shows a VehicleLimitDialog with that message and subscribes a
 * CorporateUrlAction bound to the same fragment to the dialog's confirm signal.
 */
package co.uk.zaltevel.android.newbooking;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.dialogs.VehicleLimitDialog;

public final class ErrorDialogObserver implements Observer {
    public final FragmentVehicleDetails fragment;

    public ErrorDialogObserver(FragmentVehicleDetails fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object t) {
        FragmentVehicleDetails fragmentVehicleDetails = this.fragment;
        // The emitted value is cast to String, so an emission of any other type fails here with a
        // ClassCastException.
        String message = (String) t;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragmentVehicleDetails, "this$0");
        fragmentVehicleDetails.getBookingViewModel().setRequireAuth(false);
        VehicleLimitDialog vehicleLimitDialog = new VehicleLimitDialog(fragmentVehicleDetails.getContext(), message);
        vehicleLimitDialog.getConfirmSignal().subscribe(new CorporateUrlAction(fragmentVehicleDetails));
        vehicleLimitDialog.show();
    }
}
