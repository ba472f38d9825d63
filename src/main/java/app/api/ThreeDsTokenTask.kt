package app.api

import android.content.Context
import app.parking.rest.client.api.core.ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.GetThreeDsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Fetches setup tokens for one operator and zone.
 */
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
    ): r.f<GetThreeDsResponse> {

        return apiService
            .getSetupTokens(
                SessionManager.getInstance(context).sessionToken,
                operatorId,
                zoneId
            )
    }
}
