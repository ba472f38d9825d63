/*
 * A click handler that ends SuccessfullyConnectedActivity, ignoring which view was clicked.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Close handler for SuccessfullyConnectedActivity.
 */
public final class SuccessfullyConnectedCloseListener implements View.OnClickListener {
    public final SuccessfullyConnectedActivity activity;

    public SuccessfullyConnectedCloseListener(SuccessfullyConnectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        // The held activity is checked on each click, so a listener built with null throws when
        // clicked rather than when created.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }
}
