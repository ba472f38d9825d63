/*
 * Click handler that closes the dialog of the add-card fragment it was built with. getDialog() is
 * used without a null check, so the dialog must exist when the click arrives.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

public final class AddCardDismissListener implements View.OnClickListener {
    public final AddCardBottomDialog fragment;

    public AddCardDismissListener(AddCardBottomDialog addCardBottomDialog) {
        this.fragment = addCardBottomDialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.fragment.getDialog();
        dialog.dismiss();
    }
}
