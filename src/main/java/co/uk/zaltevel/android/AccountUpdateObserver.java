/*
 * Turns an account update response from LiveData into one message on the account details screen.
 * On success it shows a confirmation, otherwise the first server error, and failing that a generic
 * apology.
 */
package co.uk.zaltevel.android;

import androidx.lifecycle.Observer;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;

public final class AccountUpdateObserver implements Observer {

    public final AccountDetailsActivity accountDetailsActivity;

    public AccountUpdateObserver(AccountDetailsActivity accountDetailsActivity) {
        this.accountDetailsActivity = accountDetailsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        AccountDetailsActivity accountDetailsActivity = this.accountDetailsActivity;
        BaseResponse baseResponse = (BaseResponse) obj;
        AccountDetailsActivity.Companion companion = AccountDetailsActivity.Companion;
        Intrinsics.checkNotNullParameter(accountDetailsActivity, "this$0");
        Boolean success = baseResponse.isSuccess();
        // A null success flag throws here, before the if statement would unbox it.
        Intrinsics.checkNotNullExpressionValue(success, "response.isSuccess");
        if (success) {
            // showMessage takes either a string resource or literal text, and the one not used is
            // passed as null.
            accountDetailsActivity.showMessage(R.string.information_updated, null);
        } else {
            Collection<ErrorDetail> errorCollection = baseResponse.getErrors();
            // Errors [E1, E2] show only E1's message, while a null or empty list falls through to
            // the generic apology.
            if (errorCollection != null && !errorCollection.isEmpty()) {
                List<ErrorDetail> errors = baseResponse.getErrors();
                Intrinsics.checkNotNull(errors);
                accountDetailsActivity.showMessage(null, errors.get(0).getErrorMessage());
            } else {
                accountDetailsActivity.showMessage(R.string.generic_sorry_error, null);
            }
        }
    }
}
