package app.api

import android.content.Context
import app.parking.rest.client.api.core.ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.GetUserAddressesResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UserAddressTask(
    context: Context,
) : ApiSessionServiceBase<GetUserAddressesResponse>(context) {

    /**
     * context may be null here and is passed as-is to SessionManager.getInstance.
     */
    override fun create(
        context: Context?,
        apiService: ApiService
    ): r.f<GetUserAddressesResponse> {

        return apiService
            .getAddress(
                SessionManager.getInstance(context).sessionToken,
            )
    }
}
