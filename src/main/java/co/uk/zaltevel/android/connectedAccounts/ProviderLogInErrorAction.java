package co.uk.zaltevel.android.connectedAccounts;

import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Error handler for ProviderLogInActivity. The error is passed on to UiUtils.
 */
public final class ProviderLogInErrorAction implements Action1<Throwable> {
    public final ProviderLogInActivity activity;

    public ProviderLogInErrorAction(ProviderLogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Throwable error) {
        ProviderLogInActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Errors go to UiUtils.showThrowableMessage with the flag set to true. This action does not finish
        // the activity itself.
        UiUtils.showThrowableMessage(activity, error, true);
    }
}
