/*
 * Handles the verify-code response for VerifyMobileDialog. Success fires the dialog's
 * verifiedSignal. Failure puts the first server error on the code input, or a generic message when
 * the error list is null or empty.
 */
package co.uk.zaltevel.android.dialogs;

import co.uk.zaltevel.android.R;

import rx.functions.Action1;

import api.model.response.BaseResponse;

class RequestResultHandler implements Action1 {

    final VerifyMobileDialog owner;

    RequestResultHandler(VerifyMobileDialog owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object o) {
        final BaseResponse response = (BaseResponse) o;
        if (response.isSuccess()) {
            owner.verifiedSignal.onNext(null);
        } else {
            if (response.getErrors() == null || response.getErrors().size() <= 0) {
                owner.codeInput.setError(owner.getContext().getString(R.string.generic_sorry_error));
            } else {
                owner.codeInput.setError(response.getErrors().get(0).getErrorMessage());
            }
        }

        // Re-enabled after both outcomes, so the user can try again after a failure.
        owner.verifyButton.setEnabled(true);
    }
}
