/*
 * A stateless dialog button handler with one shared instance; it dismisses the clicked dialog
 * whatever button was pressed, with no null check and no other action.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

public final class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnlyClickListener INSTANCE = new DismissOnlyClickListener();

    private DismissOnlyClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
