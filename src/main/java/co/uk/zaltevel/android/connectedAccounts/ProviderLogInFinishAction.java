/*
 * Takes an untyped emitted value and reads it as a Boolean that decides whether the login screen
 * closes.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Finishes ProviderLogInActivity when the emitted value is true.
 */
public final class ProviderLogInFinishAction implements Action1 {
    public final ProviderLogInActivity activity;

    public ProviderLogInFinishAction(ProviderLogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        Activity activity = this.activity;
        // Unboxing happens before the activity check, so a null value throws NullPointerException
        // and a non-Boolean value throws ClassCastException.
        boolean shouldFinish = (Boolean) o;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        // A false value leaves the activity open and has no other effect.
        if (shouldFinish) {
            activity.finish();
        }
    }
}
