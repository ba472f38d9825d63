package co.uk.zaltevel.android.newbooking;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

import api.model.response.ErrorDetail;

/**
 * LiveData observer that shows vehicle details errors from the fragment's activity. An ErrorDetail
 * becomes an info dialog with its message, and null becomes the generic throwable message.
 */
public final class VehicleDetailsErrorObserver implements Observer {
    public final FragmentVehicleDetails fragment;

    public VehicleDetailsErrorObserver(FragmentVehicleDetails fragmentVehicleDetails) {
        this.fragment = fragmentVehicleDetails;
    }

    @Override
    public final void onChanged(Object obj) {
        ErrorDetail error = (ErrorDetail) obj;
        FragmentActivity activity = this.fragment.getActivity();
        // Nothing is shown once the fragment has no activity, so a late value after detaching is
        // dropped. Both calls pass true as the last argument.
        if (activity != null) {
            if (error != null) {
                UiUtils.showDialog(activity, this.fragment.getString(R.string.info), error.getErrorMessage(), true);
            } else {
                UiUtils.showThrowableMessage(activity, null, true);
            }
        }
    }
}
