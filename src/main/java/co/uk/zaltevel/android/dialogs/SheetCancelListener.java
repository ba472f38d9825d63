package co.uk.zaltevel.android.dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Dismisses the AddressCountyBottomDialog fragment on any click. The clicked view is ignored.
 */
public final class SheetCancelListener implements View.OnClickListener {
    public final AddressCountyBottomDialog sheet;

    public SheetCancelListener(AddressCountyBottomDialog addressCountyBottomDialog) {
        this.sheet = addressCountyBottomDialog;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetDialogFragment bottomSheetDialogFragment = this.sheet;
        bottomSheetDialogFragment.dismiss();
    }
}
