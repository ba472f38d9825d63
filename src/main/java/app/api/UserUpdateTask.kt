package app.api

import android.content.Context
import app.parking.rest.client.api.core.ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.PutUserRequest
import api.model.response.BaseResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Updates the user with request.
 */
class UserUpdateTask(
    context: Context,
    request: PutUserRequest
) : ApiSessionServiceBase<BaseResponse>(context) {

    private val request = request

    override fun create(
        context: Context,
        apiService: ApiService
    ): r.f<BaseResponse> {

        return apiService
            .updateUser(
                SessionManager.getInstance(context).sessionToken,
                request
            )
    }
}
