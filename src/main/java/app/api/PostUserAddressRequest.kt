/*
 * Saves a user address by posting the account-layer PostUserAddressRequest body, which is imported
 * as UserAddressRequest so it does not clash with this class's own name.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.PostUserAddressRequest as UserAddressRequest
import api.model.response.PostUserAddressResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class PostUserAddressRequest(context: Context, private val request: UserAddressRequest): ApiSessionServiceBase<PostUserAddressResponse>(context){

    override fun callApi(context: Context, apiService: ApiService):Observable<PostUserAddressResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The token is read at call time and the body was fixed at construction; the
        // PostUserAddressResponse stream is returned unchanged.
        return apiService.postAddress(sessionManager.sessionToken, request)
    }
}
