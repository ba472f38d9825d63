/*
 * Dialog button listener: cancels the dialog, then notifies the optional callback through
 * onSuccess.
 */
package co.uk.zaltevel.android.utils;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final ApiSetup.Callback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // A null callback is allowed; the dialog is still cancelled.
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public CancelClickListener(ApiSetup.Callback callback) {
        super();
        this.callback = callback;
    }
}
