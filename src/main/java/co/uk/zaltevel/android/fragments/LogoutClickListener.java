/*
 * Shows a logout confirmation dialog when clicked. The positive button, drawn in the warning
 * colour, hands off to LogoutConfirmClickListener for this fragment. The cancel button gets no
 * listener.
 */
package co.uk.zaltevel.android.fragments;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.dialogs.PopupDialog.PopupDialogBuilder;
import androidx.core.content.ContextCompat;

public final class LogoutClickListener implements View.OnClickListener {

    public final AccountFragment fragment;

    public LogoutClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AccountFragment accountFragment = this.fragment;
        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(accountFragment.getActivity());
        popupDialogBuilder.title = accountFragment.getString(R.string.prompt_account_logout);
        popupDialogBuilder.message = accountFragment.getString(R.string.log_out_confirm);
        popupDialogBuilder.negativeText = accountFragment.getString(R.string.cancel);
        // No listener is attached to the cancel button.
        popupDialogBuilder.negativeListener = null;
        // The same string serves as both the dialog title and the confirm button text.
        String positiveText = accountFragment.getString(R.string.prompt_account_logout);
        LogoutConfirmClickListener confirmListener = new LogoutConfirmClickListener(accountFragment);
        popupDialogBuilder.positiveText = positiveText;
        popupDialogBuilder.positiveListener = confirmListener;
        // create is used instead of show so that the positive text colour can be set before the
        // dialog appears.
        PopupDialog create = popupDialogBuilder.create();
        create.setPositiveTextColor(ContextCompat.getColor(accountFragment.requireContext(), R.color.warning));
        create.show();
    }
}
