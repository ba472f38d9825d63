/*
 * Closes the debt-paid screen when the view is tapped, so the screen below it in the back stack
 * shows again. No result is set here.
 */
package co.uk.zaltevel.android;

import android.view.View;

public final class FinishActivityClickListener implements View.OnClickListener {

    public final DebtSuccessfullyPaidActivity debtSuccessfullyPaidActivity;

    public FinishActivityClickListener(DebtSuccessfullyPaidActivity debtSuccessfullyPaidActivity) {
        this.debtSuccessfullyPaidActivity = debtSuccessfullyPaidActivity;
    }

    @Override
    public final void onClick(View view) {
        this.debtSuccessfullyPaidActivity.finish();
    }
}
