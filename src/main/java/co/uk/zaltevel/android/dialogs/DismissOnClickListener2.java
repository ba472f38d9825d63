/*
 * Click handler that closes the vehicle limit dialog passed to its constructor by calling dismiss
 * on it when a bound view is clicked.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class DismissOnClickListener2 implements View.OnClickListener {
    public final VehicleLimitDialog dialog;

    public DismissOnClickListener2(VehicleLimitDialog vehicleLimitDialog) {
        this.dialog = vehicleLimitDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
