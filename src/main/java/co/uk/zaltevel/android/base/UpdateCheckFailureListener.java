/*
 * Handles a failed update info request by clearing the update-available flag and emitting a reason
 * string on the manager's later events stream. It reads the activity's update manager field, which
 * onCreate sets before any check can run.
 */
package co.uk.zaltevel.android.base;

import com.google.android.play.core.tasks.OnFailureListener;

public final class UpdateCheckFailureListener implements OnFailureListener {

    public final BaseActivity activity;


    public UpdateCheckFailureListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {

        activity.zalteVelAppUpdateManager.setUpdateAvailable(false);
        activity.zalteVelAppUpdateManager.getLaterEvents().onNext("failure from google update check");
    }
}
