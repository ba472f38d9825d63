/*
 * Hides a bottom sheet on click by setting the BottomSheetBehavior of the stored view to
 * STATE_HIDDEN. BottomSheetBehavior.from throws if that view has no such behavior attached.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A click listener that hides the given bottom sheet
 */
public final class HideSheetClickListener implements View.OnClickListener {

    public final View sheetView;

    public HideSheetClickListener(View sheetView) {
        this.sheetView = sheetView;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetBehavior.from(this.sheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
