package co.uk.zaltevel.android;

import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.ZalteVelAppUpdateManager;

import rx.Subscription;

/**
 * The splash screen's view of the in-app update state. It reads and writes the
 * {@link ZalteVelAppUpdateManager} that BaseActivity created: an update in progress is the
 * manager's update-available flag, the update type its update code, and the results of the Play
 * update check arrive on its later-events subject.
 */
public class InAppUpdateManager {

    private static final UpdateResultTracker updateResultTracker = new UpdateResultTracker();

    private static ZalteVelAppUpdateManager manager() {
        return ZalteVelAppUpdateManager.Companion.getInstance();
    }

    /**
     * An optional update is offered at most once an hour after the last prompt.
     */
    public static boolean isUpdateAvailable() {
        return manager().shouldCheckUpdate();
    }

    /**
     * True while an update flow started by the splash screen is under way.
     */
    public static boolean isUpdateRequired() {
        return manager().getUpdateAvailable();
    }

    public static void setUpdateInProgress(boolean inProgress) {
        manager().setUpdateAvailable(inProgress);
    }

    /**
     * 0 for a flexible update, 1 for an immediate one.
     */
    public static int getUpdateType() {
        return manager().getUpdateCode();
    }

    public static void setUpdateType(int updateType) {
        manager().setUpdateCode(updateType);
    }

    public static AppPreferences getPreferences() {
        return manager().preferences;
    }

    public static UpdateResultTracker getUpdateResultTracker() {
        return updateResultTracker;
    }

    /**
     * Hands each result of the update check to the one listener set last.
     */
    public static class UpdateResultTracker {

        private Subscription subscription;

        public boolean isComplete() {
            return manager().getLaterEvents().hasCompleted();
        }

        public void setOnResultListener(OnResultListener listener) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = manager().getLaterEvents().subscribe(listener::onResult);
        }

        public void logResult(String result) {
            manager().getLaterEvents().onNext(result);
        }
    }

    public interface OnResultListener {
        void onResult(String result);
    }
}
