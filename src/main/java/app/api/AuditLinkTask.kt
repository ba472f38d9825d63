package app.api

import android.content.Context
import app.parking.rest.client.api.core.ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.SessionResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Fetches a single session identified by auditLink.
 */
class AuditLinkTask(
    context: Context,
    private val auditLink: String
) : ApiSessionServiceBase<SessionResponse>(context) {

    override fun create(
        context: Context,
        apiService: ApiService
    ): r.f<SessionResponse> {

        // The token is read at create time.
        return apiService
            .getSession(
                SessionManager.getInstance(context).sessionToken,
                auditLink
            )
    }
}
