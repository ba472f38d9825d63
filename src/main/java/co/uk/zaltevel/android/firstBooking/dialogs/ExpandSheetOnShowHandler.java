/*
 * Opens the sheet of a BottomSheetDialog to its expanded state each time the dialog is shown. One
 * stateless INSTANCE serves every dialog it is attached to.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandSheetOnShowHandler implements DialogInterface.OnShowListener {
    public static final co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowHandler INSTANCE = new co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowHandler();

    private ExpandSheetOnShowHandler() {
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // Any dialog that is not a BottomSheetDialog throws ClassCastException here, and the sheet
        // is found through the design_bottom_sheet id.
        View viewById = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // A null lookup is skipped quietly. Only the state is set, so dragging and collapsing
        // still work.
        if (viewById != null) {
            BottomSheetBehavior.from(viewById).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
