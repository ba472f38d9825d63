/*
 * A stateless dialog button handler, shared through a single instance, that dismisses whichever
 * dialog was clicked.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    private DismissDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // A null dialog raises NullPointerException here, before dismiss is reached.
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        dialogInterface.dismiss();
    }
}
