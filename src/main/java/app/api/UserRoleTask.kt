/*
 * Loads the unpaid sessions list via getUnpaidSessions, sending only the current session token,
 * and returns it as a SessionsResponse.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.SessionsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UserRoleTask(
    context: Context,
) : ApiSessionServiceBase<SessionsResponse>(context) {

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<SessionsResponse> {

        // The task takes no input beyond context, so every instance makes the same call.
        return apiService
            .getUnpaidSessions(
                SessionManager.getInstance(context).sessionToken
            )
    }
}
