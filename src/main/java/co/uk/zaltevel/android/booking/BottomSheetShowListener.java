/*
 * Expands the bottom sheet fully whenever the dialog is shown, then wires the close button found
 * in the given content view so that a tap hides the sheet through CloseBottomSheetListener.
 */
package co.uk.zaltevel.android.booking;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    public final View view;

    public BottomSheetShowListener(View view) {
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface d) {
        // The cast throws ClassCastException if this listener is set on any dialog that is not a
        // BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) d;
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            View closeButton = view.findViewById(R.id.close_cost_breakdown);
            if (closeButton != null) {
                closeButton.setOnClickListener(new CloseBottomSheetListener(bottomSheet));
            }
        }
    }
}
