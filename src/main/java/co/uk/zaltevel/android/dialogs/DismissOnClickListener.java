/*
 * Stateless shared dialog-button listener that dismisses whichever dialog invoked it, whatever
 * button was pressed. The private constructor keeps INSTANCE the only copy.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final static DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissOnClickListener() {
    }
}
