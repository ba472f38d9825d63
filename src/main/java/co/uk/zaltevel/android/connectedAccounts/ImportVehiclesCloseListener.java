/*
 * A click handler that ends ImportVehiclesActivity. The clicked view is ignored, so any view it is
 * set on closes the screen.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Close handler for ImportVehiclesActivity.
 */
public final class ImportVehiclesCloseListener implements View.OnClickListener {
    public final ImportVehiclesActivity activity;

    public ImportVehiclesCloseListener(ImportVehiclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        // A listener built with a null activity throws here on click, not at construction.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }
}
