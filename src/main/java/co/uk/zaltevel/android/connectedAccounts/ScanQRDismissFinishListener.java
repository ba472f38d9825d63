/*
 * Ties ScanQRCodeActivity to whichever dialog this listener is set on, so closing that dialog
 * closes the screen.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * DialogInterface handler for ScanQRCodeActivity. Finishes the activity when the dialog is dismissed.
 */
public final class ScanQRDismissFinishListener implements DialogInterface.OnDismissListener {
    public final ScanQRCodeActivity activity;

    public ScanQRDismissFinishListener(ScanQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Runs on every dismissal, whether from a button, a back press or a direct call to
        // dismiss, so each way of closing the dialog ends the activity.
        activity.finish();
    }
}
