/*
 * Sends every identity-tracking call to a fixed list of trackers, so callers use one object in
 * place of several. The private constructor fills the list: a TokenIdentityTracker, then
 * AutoPayEntryPoint. Each override loops over that list in order and passes its arguments on
 * unchanged. getInstance creates one shared instance on first use and keeps it. initTrackers then
 * initializes only the trackers that also implement ApiResponse.
 */
package co.uk.zaltevel.android.trackers

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import co.uk.zaltevel.android.utils.Analytics
import analytics.ApiResponse
import analytics.AutoPayEntryPoint
import analytics.IdentityTracker
import analytics.TokenIdentityTracker
import org.json.JSONException

open class GenericIdentityTracker() : IdentityTracker {

    /**
     * Trackers are called in the order they were added, so AutoPayEntryPoint receives each call
     * after the token tracker.
     */
    private val trackers = arrayListOf<IdentityTracker>()

    private constructor(context: Context?) : this() {
        // The token-based tracker is only registered when a token is configured
        if ("YOUR_TRACKER_TOKEN".isNotEmpty()) {
            trackers.add(TokenIdentityTracker(context))
        }
        trackers.add(AutoPayEntryPoint)
    }

    @Keep
    companion object {

        private var currentInstance: GenericIdentityTracker? = null

        @JvmStatic
        fun getInstance(context: Context?): GenericIdentityTracker? {
            // Only the first call builds the instance; later calls return it and ignore their
            // context argument.
            if (currentInstance == null) {
                if (context == null) {
                    Analytics.getLogger()
                        .logError("Unable to instantiate Generic Identity Tracker! Received Null Context")
                }
                // A null context is logged but the instance is still built and cached, with
                // trackers receiving null.
                currentInstance = GenericIdentityTracker(context?.applicationContext)
            }
            return currentInstance
        }
    }

    override fun reset() {
        trackers.forEach {
            it.reset()
        }
    }

    @Throws(JSONException::class)
    override fun setProperty(key: String?, value: Any?) {
        trackers.forEach {
            it.setProperty(key, value)
        }
    }

    override fun setPropertyOnce(key: String?, value: Any?) {
        trackers.forEach {
            it.setPropertyOnce(key, value)
        }
    }

    override fun removeProperty(key: String?, value: Any?) {
        trackers.forEach {
            it.removeProperty(key, value)
        }
    }

    override fun appendProperty(key: String?, value: Any?) {
        trackers.forEach {
            it.appendProperty(key, value)
        }
    }

    override fun incrementProperty(field: String?, value: Int?) {
        trackers.forEach {
            it.incrementProperty(field, value)
        }
    }

    override fun decrementProperty(field: String?, value: Int?) {
        trackers.forEach {
            it.decrementProperty(field, value)
        }
    }

    override fun trackMethod(method: String?) {
        trackers.forEach {
            it.trackMethod(method)
        }
    }

    fun initTrackers(application: Application?) {
        // A null application leaves every tracker uninitialized.
        application?.apply {
            trackers.forEach {
                if (it is ApiResponse) it.initialize(this)
            }
        }
    }
}
