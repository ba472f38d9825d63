/*
 * Logs the user out from AccountCompletionActivity when a dialog button wired to this listener is
 * pressed; the button index is not checked, so each such button leads to logout.
 */
package co.uk.zaltevel.android.accountcompletion;

import android.content.DialogInterface;

import co.uk.zaltevel.android.utils.LogoutHelper;

public final class AccountCompletionDialogListener implements DialogInterface.OnClickListener {
    public final AccountCompletionActivity activity;

    public AccountCompletionDialogListener(AccountCompletionActivity accountCompletionActivity) {
        this.activity = accountCompletionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new LogoutHelper().logout(activity);
    }
}
