/*
 * Logs the user out through a new LogoutHelper when a button of a dialog on the account details
 * screen is pressed. The dialog and the button index are ignored.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

import co.uk.zaltevel.android.utils.LogoutHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AccountDetailsInfoClickListener implements DialogInterface.OnClickListener {

    public final AccountDetailsActivity accountDetailsActivity;

    public AccountDetailsInfoClickListener(AccountDetailsActivity accountDetailsActivity) {
        this.accountDetailsActivity = accountDetailsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AccountDetailsActivity accountDetailsActivity = this.accountDetailsActivity;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.Companion;
        // Throws if the captured activity is null, so logout never starts without a screen.
        Intrinsics.checkNotNullParameter(accountDetailsActivity, "this$0");
        new LogoutHelper().logout(accountDetailsActivity);
    }
}
