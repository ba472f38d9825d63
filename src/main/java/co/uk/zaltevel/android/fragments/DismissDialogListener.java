/*
 * A shared button listener with no state that closes the dialog on any click and ignores which
 * button was pressed.
 */
package co.uk.zaltevel.android.fragments;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * One instance is enough because the listener keeps no state.
     */
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
