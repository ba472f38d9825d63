/*
 * On tap, shows a bottom sheet on the account details screen. It uses the smart lock header as the
 * title and the smart lock description as the body, both read from string resources.
 */
package co.uk.zaltevel.android;

import android.view.View;

import co.uk.zaltevel.android.dialogs.TitledMessageBottomSheet;

import kotlin.jvm.internal.Intrinsics;

public final class SmartLockInfoClickListener implements View.OnClickListener {

    public final AccountDetailsActivity accountDetailsActivity;

    public SmartLockInfoClickListener(AccountDetailsActivity accountDetailsActivity) {
        this.accountDetailsActivity = accountDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        AccountDetailsActivity accountDetailsActivity = this.accountDetailsActivity;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.Companion;
        Intrinsics.checkNotNullParameter(accountDetailsActivity, "this$0");
        String title = accountDetailsActivity.getString(R.string.smartlock_header);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.smartlock_header)");
        String description = accountDetailsActivity.getString(R.string.smartlock_description);
        Intrinsics.checkNotNullExpressionValue(description, "getString(R.string.smartlock_description)");
        // showNow adds the sheet synchronously and uses its simple class name as the fragment tag.
        // Like any immediate commit, it throws IllegalStateException if the activity has already
        // saved its state.
        new TitledMessageBottomSheet(title, description).showNow(accountDetailsActivity.getSupportFragmentManager(), TitledMessageBottomSheet.class.getSimpleName());
    }
}
