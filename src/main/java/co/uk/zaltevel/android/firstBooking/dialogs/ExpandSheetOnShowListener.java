/*
 * Sets a BottomSheetDialog's sheet to expanded when the dialog appears, instead of leaving it in
 * its initial state. The shared INSTANCE keeps no state between dialogs.
 */
package co.uk.zaltevel.android.firstBooking.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ExpandSheetOnShowListener implements DialogInterface.OnShowListener {
    public static final co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowListener INSTANCE = new co.uk.zaltevel.android.firstBooking.dialogs.ExpandSheetOnShowListener();

    private ExpandSheetOnShowListener() {
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // The dialog must be a BottomSheetDialog for this cast, and its sheet is located by the
        // design_bottom_sheet id.
        View viewById = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // When the sheet view cannot be found, the dialog stays as it was. Otherwise only the
        // state changes, and the user can still drag the sheet.
        if (viewById != null) {
            BottomSheetBehavior.from(viewById).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
