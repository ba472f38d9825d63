/*
 * Decides what to do with the result of the update info request. When an update is available or
 * already in progress, a finished download goes straight to the install prompt. Otherwise the
 * install listener is registered, and then either completeUpdate is called or the activity's
 * startUpdateFlow runs with the stored request code. Each path that ends without an update clears
 * the available flag and emits a reason on the later events stream.
 */
package co.uk.zaltevel.android.base;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class UpdateCheckSuccessListener implements OnSuccessListener<AppUpdateInfo> {

    public final BaseActivity activity;
    public final InstallStateListener installStateListener;
    public final int requestCode;

    public UpdateCheckSuccessListener(BaseActivity activity, InstallStateListener installStateListener, int requestCode) {
        this.activity = activity;
        this.installStateListener = installStateListener;
        this.requestCode = requestCode;
    }

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {

        // 2: update available, 3: developer triggered update in progress
        if (appUpdateInfo.updateAvailability() == 2
                || appUpdateInfo.updateAvailability() == 3) {

            // 11: update already downloaded
            if (appUpdateInfo.installStatus() == 11) {
                activity.promptInstallIfDownloaded();

            } else {

                // Registered before any flow starts, so a later downloaded state reaches
                // InstallStateListener. A new registration happens on every successful check that
                // gets this far.
                activity.appUpdateManager.registerListener(this.installStateListener);
                // For a developer-triggered update already in progress, completeUpdate is called
                // at once instead of starting a new flow.
                if (appUpdateInfo.updateAvailability() == 3) {
                    activity.appUpdateManager.completeUpdate();

                } else {
                    try {
                        activity.startUpdateFlow(appUpdateInfo, this.requestCode);
                    } catch (IntentSender.SendIntentException exception) {
                        // A flow that cannot be launched is handled like no update at all.
                        activity.zalteVelAppUpdateManager.setUpdateAvailable(false);
                        activity.zalteVelAppUpdateManager.getLaterEvents().onNext("intent exception");
                    }
                }
            }
        } else {

            activity.zalteVelAppUpdateManager.setUpdateAvailable(false);
            activity.zalteVelAppUpdateManager.getLaterEvents().onNext("no update available (google)");
        }
    }
}
