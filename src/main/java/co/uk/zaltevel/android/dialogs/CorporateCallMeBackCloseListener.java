/*
 * Click handler that dismisses the call-me-back fragment's dialog; when getDialog() returns null,
 * the click does nothing.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

public final class CorporateCallMeBackCloseListener implements View.OnClickListener {
    public final CorporateCallMeBack fragment;

    public CorporateCallMeBackCloseListener(CorporateCallMeBack corporateCallMeBack) {
        this.fragment = corporateCallMeBack;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.fragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
