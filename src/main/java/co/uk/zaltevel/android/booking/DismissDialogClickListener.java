/*
 * Shared, stateless dialog button handler that dismisses the dialog whatever button was pressed;
 * the private constructor leaves instance as the only object.
 */
package co.uk.zaltevel.android.booking;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    private DismissDialogClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
