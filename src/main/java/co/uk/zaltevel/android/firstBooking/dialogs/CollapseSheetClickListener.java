/*
 * On any click, hides the bottom sheet that is built around the captured view. The view that was
 * clicked is ignored.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class CollapseSheetClickListener implements View.OnClickListener {
    public final /* synthetic */ View view;

    public CollapseSheetClickListener(View view) {
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // from throws if the captured view has no BottomSheetBehavior attached.
        BottomSheetBehavior.from(this.view).setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
