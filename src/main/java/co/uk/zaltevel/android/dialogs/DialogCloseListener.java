package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Closes the dialog of the CorporateUpsellDialog on any click. Nothing happens when getDialog()
 * returns null.
 */
public final class DialogCloseListener implements View.OnClickListener {
    public final CorporateUpsellDialog fragment;

    public DialogCloseListener(CorporateUpsellDialog corporateUpsellDialog) {
        this.fragment = corporateUpsellDialog;
    }

    @Override
    public final void onClick(View view) {
        DialogFragment dialogFragment = this.fragment;
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
