package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Closes the dialog of the AddCardBottomDialog fragment on any click.
 */
public final class AddCardDismissListener implements View.OnClickListener {
    public final AddCardBottomDialog fragment;

    public AddCardDismissListener(AddCardBottomDialog addCardBottomDialog) {
        this.fragment = addCardBottomDialog;
    }

    @Override
    public final void onClick(View view) {
        DialogFragment dialogFragment = this.fragment;
        Dialog dialog = dialogFragment.getDialog();
        // Assumes the fragment currently has a dialog.
        dialog.dismiss();
    }
}
