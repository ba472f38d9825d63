package co.uk.zaltevel.android.connectedAccounts;

import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.u.c.Intrinsics;

import r.o.b;

/**
 * Error handler for ImportVehiclesActivity. The error is passed on to UiUtils.
 */
public final class ImportVehiclesErrorAction implements b {
    public final ImportVehiclesActivity activity;

    public ImportVehiclesErrorAction(ImportVehiclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        ImportVehiclesActivity activity = this.activity;
        Throwable throwable = (Throwable) o;
        int NONE = ImportVehiclesActivity.NONE;
        Intrinsics.f(activity, "this$0");
        // Every error emitted here goes to UiUtils.handleError with the flag set to true. This
        // action adds no handling of its own.
        UiUtils.handleError(activity, throwable, true);
    }
}
