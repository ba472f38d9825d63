/*
 * Stateless shared show listener that opens a BottomSheetDialog fully expanded instead of at its
 * peek height.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ExpandSheetOnShowListener implements DialogInterface.OnShowListener {
    public final static ExpandSheetOnShowListener INSTANCE = new ExpandSheetOnShowListener();

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The cast means this listener must only be attached to BottomSheetDialog instances;
        // design_bottom_sheet is the Material library's id for the sheet container.
        View view = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // If the container isn't found, the sheet keeps its default state.
        if (view != null) {
            BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private ExpandSheetOnShowListener() {
    }
}
