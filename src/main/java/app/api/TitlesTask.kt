/*
 * Fetches titles through getTitle, sending only the current session token. The task takes no other
 * input, so each instance issues the same request.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.TitlesResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class TitlesTask(
    context: Context
) : ApiSessionServiceBase<TitlesResponse>(context) {
    override fun create(context: Context, apiService: ApiService): Observable<TitlesResponse> {
        return apiService.getTitle(
            SessionManager.getInstance(context).sessionToken
        )
    }
}
