/*
 * Click listener that hides a bottom sheet by setting the sheet's behavior to hidden. The view
 * passed in must carry a BottomSheetBehavior, or BottomSheetBehavior.from throws.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ChooseVehicleHideOnClickListener implements View.OnClickListener {
    public final View sheetView;

    @Override
    public final void onClick(View v) {
        ChooseVehicleBottomDialog.Companion companion = ChooseVehicleBottomDialog.Companion;
        BottomSheetBehavior.from(this.sheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public ChooseVehicleHideOnClickListener(View view) {
        this.sheetView = view;
    }
}
