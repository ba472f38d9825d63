/*
 * Click listener that dismisses the dialog of the ConfirmPasswordBottomsheet fragment it was built
 * with. It looks the dialog up at click time rather than when the listener is constructed.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

public final class DismissConfirmPasswordOnClickListener implements View.OnClickListener {
    public final ConfirmPasswordBottomsheet fragment;

    @Override
    public final void onClick(View it) {
        Dialog dialog = this.fragment.getDialog();
        dialog.dismiss();
    }

    public DismissConfirmPasswordOnClickListener(ConfirmPasswordBottomsheet confirmPasswordBottomsheet) {
        this.fragment = confirmPasswordBottomsheet;
    }
}
