/*
 * An Rx action that ignores the emitted value and starts VehicleDetailsActivity from
 * ImportVehiclesActivity, expecting a result back.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.content.Intent;

import co.uk.zaltevel.android.VehicleDetailsActivity;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Opens VehicleDetailsActivity for a result from ImportVehiclesActivity.
 */
public final class ImportVehiclesDetailsAction implements Action1 {
    public final ImportVehiclesActivity activity;

    public ImportVehiclesDetailsAction(ImportVehiclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        ImportVehiclesActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The Intent names only the target class, built from the base context, and carries no
        // extras.
        Intent openVehicleDetails = new Intent().setClass(activity.getBaseContext(), VehicleDetailsActivity.class);
        Intrinsics.checkNotNullExpressionValue(openVehicleDetails, "Intent().setClass(baseCo\u2026ailsActivity::class.java)");
        // The result comes back to ImportVehiclesActivity tagged with request code 1.
        activity.startActivityForResult(openVehicleDetails, 1);
    }
}
