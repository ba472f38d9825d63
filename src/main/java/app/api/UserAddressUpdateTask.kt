/*
 * Updates one user address by sending the address id and request body given at construction to
 * updateAddress, together with the current session token.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.PostUserAddressRequest
import api.model.response.PostUserAddressResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UserAddressUpdateTask(
    context: Context,
    id: String,
    request: PostUserAddressRequest,
) : ApiSessionServiceBase<PostUserAddressResponse>(context) {

    private val request = request
    /**
     * The constructor's id becomes addressId and is passed between the token and the request body.
     */
    private val addressId = id

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<PostUserAddressResponse>? {

        return apiService
            .updateAddress(
                SessionManager.getInstance(context).sessionToken,
                addressId,
                request
            )
    }
}
