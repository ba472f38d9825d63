/*
 * Fetches details for one operator, with or without its zones, using the current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.GetOperatorDetailsResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class OperatorDetailsRequest(context: Context,
                             private val operatorId: Int,
                             private val includeZones:Boolean) : ApiSessionServiceBase<GetOperatorDetailsResponse>(context) {

    /**
     * This two-argument form leaves zones out by passing false for includeZones.
     */
    constructor(context: Context,
                operatorId: Int):this(context,operatorId,false)

    override fun callApi(context: Context?, apiService: ApiService):Observable<GetOperatorDetailsResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The API takes an integer flag, so true becomes 1 and false becomes 0. For example,
        // OperatorDetailsRequest(ctx, 42) sends operator 42 with the flag set to 0.
        return apiService.getOperator(sessionManager.sessionToken, operatorId,if(includeZones){1}else{0})
    }
}
