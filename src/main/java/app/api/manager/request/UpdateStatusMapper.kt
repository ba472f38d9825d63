/*
 * Maps each auth token string to an app update post, calling postAppUpdate with that token and the
 * DeviceInfo held by the UpdateStatusTask given at construction.
 */
package app.api.manager.request

import app.parking.client.data.remote.api.ParkingApi as ApiService
import rx.Observable
import api.model.response.AppVersionResponse
import rx.functions.Func1

class UpdateStatusMapper(updateStatusTask: UpdateStatusTask, apiService: ApiService): Func1<String, Observable<AppVersionResponse>> {
    override fun call(authToken: String): Observable<AppVersionResponse> {
        return apiService.postAppUpdate(authToken, updateStatusTask.updateStatusRequestPost)
    }

    private val updateStatusTask = updateStatusTask
    private val apiService = apiService
}
