/*
 * Reads typed remote configuration values by key and starts fetching and activating newer values.
 */
package co.uk.zaltevel.android.remoteConfig;

public interface RemoteConfig2 {

    boolean getBoolean(String key);
    long getLong(String key);
    String getString(String key);

    void fetchAndActivate();
}
