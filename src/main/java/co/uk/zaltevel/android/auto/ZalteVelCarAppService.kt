package co.uk.zaltevel.android.auto

import androidx.car.app.CarAppService
import androidx.car.app.validation.HostValidator
import androidx.car.app.Session
import co.uk.zaltevel.android.BuildConfig

class ZalteVelCarAppService : CarAppService() {
    /**
     * Debug builds accept any car host; release builds only the hosts on the car app library's
     * allow-list.
     */
    override fun createHostValidator(): HostValidator {
        return if (BuildConfig.DEBUG) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }
    }

    override fun onCreateSession(): Session {
        // Each car session gets its own new ZalteVelCarSession instance.
        return ZalteVelCarSession()
    }
}
