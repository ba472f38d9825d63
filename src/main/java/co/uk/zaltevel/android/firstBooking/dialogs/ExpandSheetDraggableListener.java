/*
 * When a BottomSheetDialog is shown, opens its sheet fully and holds it there. The sheet view is
 * found by the design_bottom_sheet id, and its behavior is expanded, made non-draggable and set to
 * skip the collapsed state.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandSheetDraggableListener implements DialogInterface.OnShowListener {
    public static final co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetDraggableListener INSTANCE = new co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetDraggableListener();

    private ExpandSheetDraggableListener() {
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // The cast assumes the listener is attached to a BottomSheetDialog, and any other dialog
        // throws ClassCastException.
        View viewById = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (viewById != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(viewById);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false);
            // With collapsing skipped and dragging turned off, the sheet cannot be pulled down to
            // its peek height or pulled away.
            behavior.setSkipCollapsed(true);
        }
    }
}
