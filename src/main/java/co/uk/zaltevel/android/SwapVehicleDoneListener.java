/*
 * When the swap vehicle dialog's button is pressed, opens MainActivity through its active sessions
 * intent factory and finishes the swap screen so back does not return to it.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class SwapVehicleDoneListener implements DialogInterface.OnClickListener {

    public final SwapVehicleActivity swapVehicleActivity;

    public SwapVehicleDoneListener(SwapVehicleActivity swapVehicleActivity) {
        this.swapVehicleActivity = swapVehicleActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.swapVehicleActivity;
        activity.startActivity(MainActivity.createActiveSessionsIntent(activity));
        activity.finish();
    }
}
