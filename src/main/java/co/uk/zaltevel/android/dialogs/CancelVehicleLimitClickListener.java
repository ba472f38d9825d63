package co.uk.zaltevel.android.dialogs;

import android.view.View;

/**
 * Cancel button of the vehicle limit dialog: closes the dialog without emitting a confirmation.
 */
public final class CancelVehicleLimitClickListener implements View.OnClickListener {

    public final VehicleLimitDialog dialog;

    public CancelVehicleLimitClickListener(VehicleLimitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
