package co.uk.zaltevel.android.remoteConfig;

import co.uk.zaltevel.android.R;

import com.google.firebase.g_2;
import com.google.firebase.remoteconfig.k_2;
import com.google.firebase.remoteconfig.m_2;
import com.google.firebase.remoteconfig.o_2;

/**
 * Setters only take effect if called before initialize(). Developer mode and the defaults resource
 * are read only there, while the cache expiry is read on every fetch.
 */
public class RemoteConfigImpl implements RemoteConfig {

    private long cacheExpirationSeconds = 0;
    private boolean developerMode = false;
    private int defaultsResId = 0;
    private k_2 remoteConfig;


    /**
     * Defaults to a 3600-second (one-hour) cache expiry and the bundled remote_config_defaults
     * XML.
     */
    public RemoteConfigImpl() {
        this.cacheExpirationSeconds = 3600;
        this.defaultsResId = R.xml.remote_config_defaults;
        this.developerMode = false;
    }

    @Override
    public boolean getBoolean(String key) {
        return remoteConfig.d(key);
    }

    @Override
    public long getLong(String key) {
        return remoteConfig.f(key);
    }

    @Override
    public String getString(String key) {
        return remoteConfig.g(key);
    }

    @Override
    public void fetchAndActivate() {
        // The listener may run after this method returns, so reads made straight after it can
        // still see older values.
        remoteConfig.a(cacheExpirationSeconds).b(task -> {
            if (task.q()) {
                remoteConfig.b();
            }
        });
    }

    public void initialize () {
        remoteConfig = g_2
                .i()
                .g(o_2.class)
                .b("firebase");

        if (developerMode) {
            m_2.b remoteConfigSettings = new m_2.b();
            remoteConfigSettings.e(3600);
            remoteConfig.l(remoteConfigSettings.c());
        }

        remoteConfig.m(defaultsResId);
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
