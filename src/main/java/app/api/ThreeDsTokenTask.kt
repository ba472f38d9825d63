/*
 * Requests the 3DS setup tokens for one operator and zone, sending the current session token with
 * the two identifiers fixed at construction.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.GetThreeDsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class ThreeDsTokenTask(
    context: Context,
    operatorId: Int,
    zoneId: Int,

    ) : ApiSessionServiceBase<GetThreeDsResponse>(context) {

    private val operatorId = operatorId
    private val zoneId = zoneId

    override fun create(
        context: Context?,
        apiService: ApiService
    ): Observable<GetThreeDsResponse> {

        // The session token is looked up at call time, so each new Observable carries whichever
        // token SessionManager holds then.
        return apiService
            .get3DSSetupTokens(
                SessionManager.getInstance(context).sessionToken,
                operatorId,
                zoneId
            )
    }
}
