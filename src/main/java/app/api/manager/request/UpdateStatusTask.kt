/*
 * Posts device information via postAppUpdate in two steps: PageLoader first emits a token string,
 * then UpdateStatusMapper sends it with updateStatusRequestPost, yielding an AppVersionResponse.
 */
package app.api.manager.request

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.DeviceInfo
import api.model.response.AppVersionResponse

open class UpdateStatusTask(
    context: Context,
    val updateStatusRequestPost: DeviceInfo,
) : ApiSessionServiceBase<AppVersionResponse>(context) {

    override fun create(
        context: Context?,
        apiService: ApiService
    ): Observable<AppVersionResponse> {
        // The post happens only after loadPage emits.
        return PageLoader(context)
            .loadPage()
            .flatMap(UpdateStatusMapper(
                this,
                apiService,
                )
            )
    }
}
