/*
 * Exposes feature switches from the remote configuration, each gated by a brand check that is
 * always true here, so each switch returns the remote boolean for its key.
 */
package co.uk.zaltevel.android.viewModels

import androidx.lifecycle.ViewModel
import co.uk.zaltevel.android.remoteConfig.RemoteConfig

class FeatureFlagViewModel : ViewModel() {

    // Brand check; both sides are the same constant in this build
    private val isPrimaryBrand: Boolean
        get() = "meterwise" == "meterwise"

    fun isDiscoveryCentreEnabled(): Boolean {
        // The value is read from RemoteConfig on every call rather than cached in this class.
        return isPrimaryBrand && RemoteConfig.getInstance().getBoolean("use_discovery_centre")
    }

    fun isFinesCentreEnabled(): Boolean {
        return isPrimaryBrand && RemoteConfig.getInstance().getBoolean("use_fines_centre")
    }

    fun isRefundCentreEnabled(): Boolean {
        return isPrimaryBrand && RemoteConfig.getInstance().getBoolean("use_refund_centre")
    }

    fun isLiveChatEnabled(): Boolean {
        return isPrimaryBrand && RemoteConfig.getInstance().getBoolean("use_live_chat")
    }

}
