/*
 * Reacts to result updates for the terms web page by showing an info dialog with the result's
 * label when the result is EMPTY. Every other result is ignored.
 */
package co.uk.zaltevel.android.termsOfService;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.model.Result;

public final class TermsOfServiceWebPageObserver implements Observer<Result> {

    public final TermsOfServiceWebPageActivity activity;

    public TermsOfServiceWebPageObserver(TermsOfServiceWebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Result result) {
        // Calling equals on the constant means a null result is simply ignored instead of
        // throwing.
        if (Result.EMPTY.equals(result)) {
            activity.showInfoDialog(result.getLabel(), true);

        }
    }
}
