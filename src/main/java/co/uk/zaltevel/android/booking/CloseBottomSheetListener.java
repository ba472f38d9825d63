/*
 * Hides a bottom sheet by setting its behavior state to hidden; the sheet is fixed at construction
 * and the tapped view is ignored.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class CloseBottomSheetListener implements View.OnClickListener {
    public final View bottomSheet;

    public CloseBottomSheetListener(View bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
