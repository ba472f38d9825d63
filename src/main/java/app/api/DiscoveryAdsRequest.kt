/*
 * Loads articles for a given app version number and country code, sent with the current session
 * token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.ArticlesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class DiscoveryAdsRequest(context: Context, private val versionNumber: String, private val countryCode: String): ApiSessionServiceBase<ArticlesResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<ArticlesResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The platform argument is always the literal "android"; only the version and the country
        // change from one request to the next.
        return apiService.getArticles(sessionManager.sessionToken,"android",versionNumber,countryCode)
    }
}
