/*
 * Leaves the debt-paid screen for MainActivity when tapped, then finishes itself so back
 * navigation does not return to it.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.view.View;

public final class GoHomeClickListener implements View.OnClickListener {

    public final DebtSuccessfullyPaidActivity debtSuccessfullyPaidActivity;

    public GoHomeClickListener(DebtSuccessfullyPaidActivity debtSuccessfullyPaidActivity) {
        this.debtSuccessfullyPaidActivity = debtSuccessfullyPaidActivity;
    }

    @Override
    public final void onClick(View view) {
        DebtSuccessfullyPaidActivity activity = this.debtSuccessfullyPaidActivity;
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP closes every activity above an existing MainActivity in the task, so the user
        // lands on it instead of on a deeper stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
