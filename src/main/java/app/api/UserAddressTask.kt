/*
 * Retrieves the user's stored addresses by calling getAddress with the session token current when
 * create runs. No other parameters are sent, so the result depends only on that token.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.GetUserAddressesResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UserAddressTask(
    context: Context,
) : ApiSessionServiceBase<GetUserAddressesResponse>(context) {

    override fun create(
        context: Context?,
        apiService: ApiService
    ): Observable<GetUserAddressesResponse> {

        return apiService
            .getAddress(
                SessionManager.getInstance(context).sessionToken,
            )
    }
}
