/*
 * Finishes the swap vehicle screen on any press of its dialog's buttons. It ignores the dialog and
 * the button index, and sets no result here.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

public final class DismissSwapVehicleListener implements DialogInterface.OnClickListener {

    public final SwapVehicleActivity swapVehicleActivity;

    public DismissSwapVehicleListener(SwapVehicleActivity swapVehicleActivity) {
        this.swapVehicleActivity = swapVehicleActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.swapVehicleActivity.finish();
    }
}
