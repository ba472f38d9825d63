/*
 * Dialog button listener that leaves the dialog as it is and reports onError to the optional
 * callback; a null callback makes the click do nothing.
 */
package co.uk.zaltevel.android.utils;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ApiSetup.Callback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.callback != null) {
            this.callback.onError();
        }
    }

    public ConfirmClickListener(ApiSetup.Callback callback) {
        super();
        this.callback = callback;
    }
}
