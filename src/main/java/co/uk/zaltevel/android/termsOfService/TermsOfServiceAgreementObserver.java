package co.uk.zaltevel.android.termsOfService;

import android.app.Activity;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.model.Result;

public final class TermsOfServiceAgreementObserver implements Observer<Result> {

    public final TermsOfServiceAgreementActivity activity;

    public TermsOfServiceAgreementObserver(TermsOfServiceAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Result result) {
        // The loading status (NONE) keeps the progress and shows nothing else.
        if (result.equals(Result.NONE)) {
            return;
        }
        // Progress is hidden for every other result, success or not.
        activity.showProgress(false);

        // Only Result.DEFAULT counts as agreement, and the caller sees RESULT_FIRST_USER. An
        // error shows its label and leaves the activity open.
        if (result.equals(Result.DEFAULT)) {
            activity.setResult(Activity.RESULT_FIRST_USER);
            activity.finish();

        } else {
            activity.showInfoDialog(result.getLabel(), true);

        }
    }
}
