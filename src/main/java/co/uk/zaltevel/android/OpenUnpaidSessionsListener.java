/*
 * Dialog button listener that opens the unpaid sessions screen and then closes the stop parking
 * screen, so back navigation skips it.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;
import android.content.Intent;

public final class OpenUnpaidSessionsListener implements DialogInterface.OnClickListener {

    public final StopParkingActivity stopParkingActivity;

    public OpenUnpaidSessionsListener(StopParkingActivity stopParkingActivity) {
        this.stopParkingActivity = stopParkingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        StopParkingActivity stopParkingActivity = this.stopParkingActivity;
        String tag = UnpaidSessionsActivity.TAG;
        // Started without a request code, so no result returns to the stop parking screen, which
        // finishes right after anyway.
        stopParkingActivity.startActivity(new Intent(stopParkingActivity, UnpaidSessionsActivity.class));
        stopParkingActivity.finish();
    }
}
