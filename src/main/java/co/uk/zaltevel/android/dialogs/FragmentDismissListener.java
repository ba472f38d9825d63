/*
 * Click handler that dismisses the dialog of the titled message bottom sheet it holds; if
 * getDialog() returns null, the click is ignored.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

public final class FragmentDismissListener implements View.OnClickListener {
    public final TitledMessageBottomSheet fragment;

    public FragmentDismissListener(TitledMessageBottomSheet titledMessageBottomSheet) {
        this.fragment = titledMessageBottomSheet;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.fragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
