/*
 * Requests a list of sessions filtered by validity status and by optional operator, zone and
 * date-range values. create pairs these with the current session token and forwards them unchanged
 * to getSessions.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.SessionsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus

class SessionListTask(
    context: Context,
    private val sessionType: ValidityStatus,
    operatorId: Int?,
    zoneId: Int?,
    startDate: String?,
    endDate: String?) : ApiSessionServiceBase<SessionsResponse>(context) {

    // All filters are kept as passed
    private val startDate: String? = startDate
    /**
     * Null filters are forwarded as null; no default is substituted here.
     */
    private val endDate: String? = endDate
    private val operatorId: Int? = operatorId
    private val zoneId = zoneId

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<SessionsResponse> {

        // The arguments go in this order: token, status, operator, zone, start date, end date.
        return apiService
            .getSessions(
                SessionManager.getInstance(context).sessionToken,
                sessionType,
                operatorId,
                zoneId,
                startDate,
                endDate
            )
    }
}
