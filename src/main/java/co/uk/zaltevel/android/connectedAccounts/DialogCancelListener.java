package co.uk.zaltevel.android.connectedAccounts;

import android.content.DialogInterface;

import kotlin.u.c.Intrinsics;

import r.u.c;

/**
 * Dismisses the dialog and emits false to the callback.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final c callback;

    public DialogCancelListener(c callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        c callback = this.callback;
        int RESULT_CANCELED_CODE = ProviderLogInActivity.RESULT_CANCELED_CODE;
        Intrinsics.f(dialog, "dialog");
        // The dialog is dismissed before false is passed to the callback. The pressed button index
        // is ignored.
        dialog.dismiss();
        callback.g(false);
    }
}
