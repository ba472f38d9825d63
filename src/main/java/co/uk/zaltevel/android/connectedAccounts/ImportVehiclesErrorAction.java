package co.uk.zaltevel.android.connectedAccounts;

import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Error handler for ImportVehiclesActivity. The error is passed on to UiUtils.
 */
public final class ImportVehiclesErrorAction implements Action1<Throwable> {
    public final ImportVehiclesActivity activity;

    public ImportVehiclesErrorAction(ImportVehiclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Throwable throwable) {
        ImportVehiclesActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Every error emitted here goes to UiUtils.showThrowableMessage with the flag set to true. This
        // action adds no handling of its own.
        UiUtils.showThrowableMessage(activity, throwable, true);
    }
}
