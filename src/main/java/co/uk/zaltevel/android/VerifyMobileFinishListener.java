/*
 * Dialog button listener that closes the mobile-verification screen for any button pressed,
 * ignoring the button index.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

public final class VerifyMobileFinishListener implements DialogInterface.OnClickListener {
    public final VerifyMobileActivity activity;

    public VerifyMobileFinishListener(VerifyMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.finish();
    }
}
