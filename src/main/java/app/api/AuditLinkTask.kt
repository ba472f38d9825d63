/*
 * Fetches a single session by an audit link, sending the link given at construction and the
 * session token current when create runs.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.SessionResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class AuditLinkTask(
    context: Context,
    private val auditLink: String
) : ApiSessionServiceBase<SessionResponse>(context) {

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<SessionResponse> {

        // The token is read inside create, not stored in the constructor.
        return apiService
            .getSession(
                SessionManager.getInstance(context).sessionToken,
                auditLink
            )
    }
}
