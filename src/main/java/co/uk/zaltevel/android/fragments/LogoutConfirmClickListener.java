package co.uk.zaltevel.android.fragments;

import android.content.DialogInterface;

import co.uk.zaltevel.android.utils.LogoutHelper;

/**
 * Positive button of the logout prompt on the Account tab: logs the user out through LogoutHelper.
 */
public final class LogoutConfirmClickListener implements DialogInterface.OnClickListener {

    public final AccountFragment fragment;

    public LogoutConfirmClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new LogoutHelper().logout(this.fragment.requireActivity());
    }
}
