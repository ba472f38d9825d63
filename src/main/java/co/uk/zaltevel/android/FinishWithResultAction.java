package co.uk.zaltevel.android;

import android.app.Activity;

import rx.functions.Action1;

/**
 * Rx action run when stopping parking completes. The emitted value is ignored.
 */
public final class FinishWithResultAction implements Action1 {
    public final StopParkingActivity stopParkingActivity;

    public FinishWithResultAction(StopParkingActivity stopParkingActivity) {
        this.stopParkingActivity = stopParkingActivity;
    }

    @Override
    public final void call(Object obj) {
        StopParkingActivity stopParkingActivity = this.stopParkingActivity;
        // The caller sees success. It has to be set before finish() to reach the caller.
        stopParkingActivity.setResult(Activity.RESULT_OK);
        stopParkingActivity.finish();
    }
}
