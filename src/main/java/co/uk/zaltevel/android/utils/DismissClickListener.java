package co.uk.zaltevel.android.utils;

import android.content.DialogInterface;

import r.u.c;

/**
 * Passes null to dismissCallback on click. A null dismissCallback makes the click do nothing.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final c dismissCallback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dismissCallback != null) {
            this.dismissCallback.g(null);
        }
    }

    public DismissClickListener(c subject) {
        super();
        this.dismissCallback = subject;
    }
}
