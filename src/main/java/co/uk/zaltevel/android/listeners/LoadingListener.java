package co.uk.zaltevel.android.listeners;

/**
 * Told when a search starts and when it has finished, so the screen can show its loading state.
 */
public interface LoadingListener {
    void onLoadingStarted(String loadingMessage);

    void onLoadingFinished();
}
