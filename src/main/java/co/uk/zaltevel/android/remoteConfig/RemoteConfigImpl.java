/*
 * Wraps the Firebase Remote Config singleton behind RemoteConfig2 and reads values by key from it.
 * The constructor sets a one-hour cache expiration and the app's XML defaults, and the setters can
 * override these. developerMode and defaultsResId are read only in initialize, so they must be set
 * before it is called. initialize must also run before any getter or fetchAndActivate, because
 * until then remoteConfig is null.
 */
package co.uk.zaltevel.android.remoteConfig;

import co.uk.zaltevel.android.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigImpl implements RemoteConfig2 {

    private long cacheExpirationSeconds = 0;
    private boolean developerMode = false;
    private int defaultsResId = 0;
    private FirebaseRemoteConfig remoteConfig;


    public RemoteConfigImpl() {
        this.cacheExpirationSeconds = 3600;
        this.defaultsResId = R.xml.remote_config_defaults;
        this.developerMode = false;
    }

    @Override
    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    @Override
    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    @Override
    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    @Override
    public void fetchAndActivate() {
        // The fetch runs asynchronously, so this method returns at once; fetched values are
        // activated only when the fetch succeeds, and otherwise nothing is activated.
        remoteConfig.fetch(cacheExpirationSeconds).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                remoteConfig.activate();
            }
        });
    }

    public void initialize () {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch settings are replaced only in developer mode; otherwise the SDK's own settings
        // stay in force.
        if (developerMode) {
            FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
            remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings.build());
        }

        remoteConfig.setDefaultsAsync(defaultsResId);
    }

    public void setCacheExpirationSeconds(long cacheExpirationSeconds) {
        this.cacheExpirationSeconds = cacheExpirationSeconds;
    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public void setDefaultsResId(int defaultsResId) {
        this.defaultsResId = defaultsResId;
    }
}
