/*
 * Handles an error message from vehicle details. It first clears the booking view model's
 * require-auth flag. Then, if the fragment has an activity, it calls UiUtils.showThrowableMessage
 * with a null throwable when the message is null, or shows the message in a dialog titled with the
 * info string.
 */
package co.uk.zaltevel.android.newbooking;

import android.app.Activity;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

public final class VehicleDetailsErrorObserver2 implements Observer {
    public final FragmentVehicleDetails fragment;

    public VehicleDetailsErrorObserver2(FragmentVehicleDetails fragmentVehicleDetails) {
        this.fragment = fragmentVehicleDetails;
    }

    @Override
    public final void onChanged(Object obj) {
        FragmentVehicleDetails fragmentVehicleDetails = this.fragment;
        String message = (String) obj;
        // Cleared before the activity check, so the flag is reset even when no dialog can be
        // shown.
        fragmentVehicleDetails.getBookingViewModel().setRequireAuth(false);
        Activity activity = fragmentVehicleDetails.getActivity();
        if (activity == null) {
            return;
        }
        if (message == null) {
            UiUtils.showThrowableMessage(activity, null, false);
            return;
        }
        String title = activity.getString(R.string.info);
        UiUtils.showDialog(activity, title, message, false);
    }
}
