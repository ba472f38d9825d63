/*
 * Handles a failed zone request: it stores the chosen zone in the activity's intent under
 * RESULT_ZONE, returns that intent as an OK result and closes the activity.
 */
package co.uk.zaltevel.android.booking;

import android.app.Activity;

import app.account.model.ParkingZone;

import rx.functions.Action1;

public final class ZoneSelectedListener implements Action1<Throwable> {
    public final SelectPermitZoneActivity activity;
    public final ParkingZone zone;

    public ZoneSelectedListener(SelectPermitZoneActivity activity, ParkingZone zone) {
        this.activity = activity;
        this.zone = zone;
    }

    @Override
    public final void call(Throwable error) {
        // The selected zone is returned to the caller even though the request failed.
        activity.getIntent().putExtra("RESULT_ZONE", zone);
        // The intent the activity was started with is reused as the result, so any extras it
        // already carried are returned too.
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }
}
