/*
 * Closes the swap vehicle screen when any button of its dialog is pressed. The dialog and the
 * button index are not read.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

public final class CancelSwapVehicleListener implements DialogInterface.OnClickListener {

    public final SwapVehicleActivity swapVehicleActivity;

    public CancelSwapVehicleListener(SwapVehicleActivity swapVehicleActivity) {
        this.swapVehicleActivity = swapVehicleActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.swapVehicleActivity.finish();
    }
}
