/*
 * Click handler that hides a bottom sheet, looking up its behavior at click time from the view
 * given at construction. DurationPickerDialog attaches it to its cancel button.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Passes BottomSheetBehavior.STATE_HIDDEN to the sheet's behavior.
 */
public final class CollapseSheetClickListener implements View.OnClickListener {
    public final View bottomSheet;

    public CollapseSheetClickListener(View view) {
        this.bottomSheet = view;
    }

    @Override
    public final void onClick(View view) {
        // The behavior is fetched on each click rather than stored. BottomSheetBehavior.from
        // throws if the view's layout params carry no BottomSheetBehavior.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
