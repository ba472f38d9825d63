/*
 * Leaves AccountCompletionSuccessActivity for MainActivity when the wired view is clicked.
 */
package co.uk.zaltevel.android.accountcompletion;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class AccountCompletionSuccessClickListener implements View.OnClickListener {
    public final AccountCompletionSuccessActivity activity;

    public AccountCompletionSuccessClickListener(AccountCompletionSuccessActivity accountCompletionSuccessActivity) {
        this.activity = accountCompletionSuccessActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity in the task
        // instead of stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // finish also closes this success screen, so Back from MainActivity does not return to it.
        activity.finish();
    }
}
