/*
 * Click handler that dismisses the corporate upsell fragment's dialog. When the fragment has no
 * dialog and getDialog() returns null, the click is ignored.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
    public final CorporateUpsellDialog fragment;

    public DialogCloseListener(CorporateUpsellDialog corporateUpsellDialog) {
        this.fragment = corporateUpsellDialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.fragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
