/*
 * Forwards boolean, long and string lookups and fetchAndActivate to a RemoteConfigImpl helper held
 * in a companion field that every instance shares. The first getInstance call creates the helper,
 * runs initialize and caches the instance, and later calls return that cached instance.
 * setMockInstance puts in a fresh instance and a caller-supplied helper without running
 * initialize. Each call dereferences the helper with !!, so a null helper makes those calls throw.
 */
package co.uk.zaltevel.android.remoteConfig

import androidx.annotation.Keep
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R

open class RemoteConfig : RemoteConfig2 {
    override fun getBoolean(tag: String): Boolean {
        return firebaseHelper!!.getBoolean(tag)
    }

    override fun getLong(tag: String): Long {
        return firebaseHelper!!.getLong(tag)
    }

    override fun getString(tag: String): String {
        return firebaseHelper!!.getString(tag)
    }

    override fun fetchAndActivate() {
        firebaseHelper!!.fetchAndActivate()
    }

    @Keep
    companion object {

        private var cachedInstance: RemoteConfig? = null
        private var firebaseHelper: RemoteConfigImpl? = null

        /**
         * Only the cached instance is cleared, and the next getInstance replaces the helper as
         * well.
         */
        fun destroy() {
            cachedInstance = null
        }

        @JvmStatic
        fun getInstance(): RemoteConfig {
            // The helper is assigned before initialize because initialize configures it.
            val instance = cachedInstance ?: RemoteConfig().apply {
                firebaseHelper = RemoteConfigImpl()
                initialize()
                cachedInstance = this
            }

            return instance
        }

        fun setMockInstance(mockHelper: RemoteConfigImpl?) {
            cachedInstance = RemoteConfig()
            firebaseHelper = mockHelper
        }
    }

    /**
     * Developer mode is turned off, cache expiry comes from PaymentDefaults.timeoutSeconds and
     * defaults come from the remote_config_defaults XML, all before the helper's own initialize
     * runs.
     */
    open fun initialize() {
        firebaseHelper!!.setDeveloperMode(false)
        firebaseHelper!!.setCacheExpirationSeconds(PaymentDefaults.timeoutSeconds.toLong())
        firebaseHelper!!.setDefaultsResId(R.xml.remote_config_defaults)
        firebaseHelper!!.initialize()
    }
}
