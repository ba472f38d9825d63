package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * A click listener that dismisses the autopay SCA info bottom dialog
 */
public final class CloseDialogListener implements View.OnClickListener {

    public final AutopayScaInfoBottomSheet fragment;

    public CloseDialogListener(AutopayScaInfoBottomSheet fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // getDialog() can be null when the fragment has no dialog, so dismissal is then skipped.
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
