/*
 * Receives install state updates from the update manager and asks the activity to prompt for
 * installation once the download has finished; every other state is ignored.
 * UpdateCheckSuccessListener registers it before an update is started.
 */
package co.uk.zaltevel.android.base;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class InstallStateListener implements InstallStateUpdatedListener {

    public final BaseActivity activity;


    public InstallStateListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {

        // 11: update downloaded
        if (state.installStatus() == 11) {
            this.activity.promptInstallIfDownloaded();
        }
    }
}
