/*
 * Completes the pending in-app update when the update events stream emits; the emitted value is
 * ignored. It relies on appUpdateManager having been set by checkAppUpdate.
 */
package co.uk.zaltevel.android.base;

import rx.functions.Action1;

public final class UpdateReadyAction implements Action1 {

    public final BaseActivity activity;

    public UpdateReadyAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object ignored) {
        this.activity.appUpdateManager.completeUpdate();
    }
}
