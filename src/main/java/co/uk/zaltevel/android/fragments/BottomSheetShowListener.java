/*
 * A shared listener with no state that opens a bottom sheet dialog fully expanded instead of at
 * its peek height, and makes later drags skip the collapsed state.
 */
package co.uk.zaltevel.android.fragments;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    public static final BottomSheetShowListener INSTANCE = new BottomSheetShowListener();

    private BottomSheetShowListener() {
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The cast requires the listener to be set only on a BottomSheetDialog; any other dialog
        // type throws ClassCastException here.
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // If the sheet view is missing, the dialog keeps its default behaviour.
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }
}
