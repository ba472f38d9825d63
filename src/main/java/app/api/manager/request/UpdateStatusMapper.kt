package app.api.manager.request

import app.parking.rest.client.api.core.ApiService
import api.model.response.AppVersionResponse
import r.o.f

/**
 * Turns an auth token into an app-update post carrying the task's device info.
 */
class UpdateStatusMapper(updateStatusTask: UpdateStatusTask, apiService: ApiService): f<String, r.f<AppVersionResponse>> {
    override fun call(authToken: String): r.f<AppVersionResponse> {
        return apiService.postAppUpdate(authToken, updateStatusTask.updateStatusRequestPost)
    }

    private val updateStatusTask = updateStatusTask
    private val apiService = apiService
}
