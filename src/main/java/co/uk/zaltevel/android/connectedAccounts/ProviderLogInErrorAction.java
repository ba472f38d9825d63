package co.uk.zaltevel.android.connectedAccounts;

import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.u.c.Intrinsics;

import r.o.b;

/**
 * Error handler for ProviderLogInActivity. The error is passed on to UiUtils.
 */
public final class ProviderLogInErrorAction implements b {
    public final ProviderLogInActivity activity;

    public ProviderLogInErrorAction(ProviderLogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        ProviderLogInActivity activity = this.activity;
        Throwable error = (Throwable) o;
        int RESULT_CANCELED_CODE = ProviderLogInActivity.RESULT_CANCELED_CODE;
        Intrinsics.f(activity, "this$0");
        // Errors go to UiUtils.handleError with the flag set to true. This action does not finish
        // the activity itself.
        UiUtils.handleError(activity, error, true);
    }
}
