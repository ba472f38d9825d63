/*
 * Expands a BottomSheetDialog's sheet as soon as the dialog is shown, so it does not open at its
 * collapsed height. The shared INSTANCE holds no state.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandSheetOnShowAction implements DialogInterface.OnShowListener {
    public static final co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowAction INSTANCE = new co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowAction();

    private ExpandSheetOnShowAction() {
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // The cast requires a BottomSheetDialog, and the sheet view is found by the
        // design_bottom_sheet id.
        View viewById = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // If that view is missing, nothing changes. Dragging stays enabled, so the user can still
        // move the sheet.
        if (viewById != null) {
            BottomSheetBehavior.from(viewById).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
