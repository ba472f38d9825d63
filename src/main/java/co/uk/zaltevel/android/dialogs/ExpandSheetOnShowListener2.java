/*
 * Shared show listener that fully expands a BottomSheetDialog once it appears, so all of its
 * content is visible rather than only the collapsed peek height.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ExpandSheetOnShowListener2 implements DialogInterface.OnShowListener {
    public static final ExpandSheetOnShowListener2 INSTANCE = new ExpandSheetOnShowListener2();

    private ExpandSheetOnShowListener2() {
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The cast means this must only be attached to BottomSheetDialog instances. The sheet is
        // found by the material library's design_bottom_sheet id, and if no such view is found
        // nothing happens.
        View bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
