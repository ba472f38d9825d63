/*
 * Shows the change password bottom sheet over the account details screen when the view is tapped.
 */
package co.uk.zaltevel.android;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import co.uk.zaltevel.android.dialogs.ChangePasswordBottomSheet;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordClickListener implements View.OnClickListener {

    public final AccountDetailsActivity accountDetailsActivity;

    public ChangePasswordClickListener(AccountDetailsActivity accountDetailsActivity) {
        this.accountDetailsActivity = accountDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity fragmentActivity = this.accountDetailsActivity;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.Companion;
        Intrinsics.checkNotNullParameter(fragmentActivity, "this$0");
        // showNow commits the fragment transaction at once instead of queueing it. The sheet's
        // simple class name is its fragment tag, so it can be looked up later by that tag.
        new ChangePasswordBottomSheet().showNow(fragmentActivity.getSupportFragmentManager(), ChangePasswordBottomSheet.class.getSimpleName());
    }
}
