/*
 * Fetches a parking zone by its numeric id, passing the current session token and the id captured
 * at construction to getZoneById.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.ZoneResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class ZoneByIdTask(
    context: Context,
    zoneId: Int
) : ApiSessionServiceBase<ZoneResponse>(context) {

    private val zoneId = zoneId

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<ZoneResponse> {

        // The token is read each time create runs rather than stored.
        return apiService
            .getZoneById(
                SessionManager.getInstance(context).sessionToken,
                zoneId
            )
    }
}
