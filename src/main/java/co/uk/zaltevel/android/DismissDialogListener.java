/*
 * Stateless dialog button listener, shared through INSTANCE, that dismisses the dialog whose
 * button was pressed, whichever button it was.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() { }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
