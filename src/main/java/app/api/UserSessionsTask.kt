/*
 * Asks for a count of sessions with a given validity status and returns a CountResponse; the
 * session token and the status are the only values supplied.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.CountResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus

class UserSessionsTask(
    context: Context,
    private val sessionType: ValidityStatus
) : ApiSessionServiceBase<CountResponse>(context) {

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<CountResponse> {

        // The three trailing arguments are always null here, so only the status varies between
        // instances.
        return apiService
            .getSessionsCount(
                SessionManager.getInstance(context).sessionToken,
                sessionType,
                null,
                null,
                null
            )
    }
}
