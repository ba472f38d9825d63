/*
 * Sends a user update: the PutUserRequest given at construction goes to updateUser with the
 * session token current at call time, and the reply is a BaseResponse.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.PutUserRequest
import api.model.response.BaseResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UserUpdateTask(
    context: Context,
    request: PutUserRequest
) : ApiSessionServiceBase<BaseResponse>(context) {

    /**
     * The same request object is held, so edits made to it before create runs are what gets sent.
     */
    private val request = request

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<BaseResponse> {

        return apiService
            .updateUser(
                SessionManager.getInstance(context).sessionToken,
                request
            )
    }
}
