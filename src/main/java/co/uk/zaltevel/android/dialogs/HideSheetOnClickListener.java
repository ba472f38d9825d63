/*
 * Click listener that moves the bottom sheet it was built with to the hidden state. The view must
 * have a BottomSheetBehavior attached, or from throws.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class HideSheetOnClickListener implements View.OnClickListener {
    public final View sheetView;

    @Override
    public final void onClick(View it) {
        BottomSheetBehavior.from(this.sheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public HideSheetOnClickListener(View view) {
        this.sheetView = view;
    }
}
