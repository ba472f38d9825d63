/*
 * A shared button listener with no state that dismisses its dialog, whichever button was pressed.
 */
package co.uk.zaltevel.android.fragments;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    private DismissDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored.
        dialogInterface.dismiss();
    }
}
