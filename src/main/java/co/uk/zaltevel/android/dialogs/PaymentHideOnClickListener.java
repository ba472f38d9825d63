/*
 * Click listener that hides the given bottom sheet, working the same way as
 * HideSheetOnClickListener. The view must have a BottomSheetBehavior attached, or from throws.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class PaymentHideOnClickListener implements View.OnClickListener {
    public final View sheetView;

    @Override
    public final void onClick(View v) {
        BottomSheetBehavior.from(this.sheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public PaymentHideOnClickListener(View view) {
        this.sheetView = view;
    }
}
