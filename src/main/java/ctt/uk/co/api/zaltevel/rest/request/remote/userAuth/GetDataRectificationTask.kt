/*
 * Supplies data rectification state through a cache that every instance shares. A call made within
 * a day of the last successful response reuses that response. Otherwise it asks the API with the
 * session bearer token and caches the result unless it reports an error. clearCache resets the
 * shared state, so the next call goes to the API.
 */
package ctt.uk.co.api.zaltevel.rest.request.remote.userAuth

import android.content.Context
import androidx.annotation.Keep
import api.ApiServiceInterface
import java.util.concurrent.TimeUnit
import responses.LoadState
import tasks.ZonesViewModel
import util.AutoPayStatus
import wm.d_2

class GetDataRectificationTask(context: Context?) :
    ZonesViewModel<LoadState>(context) {

    private val cacheValidityMillis = TimeUnit.DAYS.toMillis(1)

    override fun createObservable(context: Context, apiServiceInterface: ApiServiceInterface): d_2<LoadState> {
        // Reuse the cached response while it is younger than one day
        return if (cachedResponse != null && cachedAt > System.currentTimeMillis() - cacheValidityMillis) {
            d_2.s(cachedResponse)
        } else {
            // A missing session manager yields a null token, and that null is still sent.
            val bearerToken = AutoPayStatus.getSessionManager(context)?.getSessionBearerToken()
            apiServiceInterface.getDataRectification(
                bearerToken
            ).l { response ->
                if (!response.hasError()) {
                    GetDataRectificationTask.cachedAt = System.currentTimeMillis()
                    GetDataRectificationTask.cachedResponse = response
                }
            }
        }
    }

    fun clearCache() {
        GetDataRectificationTask.cachedResponse = null
        GetDataRectificationTask.cachedAt = 0
    }

    @Keep
    companion object {
        private var cachedResponse: LoadState? = null
        private var cachedAt: Long = 0
    }
}
