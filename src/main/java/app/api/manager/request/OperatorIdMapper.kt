package app.api.manager.request

import app.parking.rest.client.api.core.ApiService
import api.model.response.RefundReasonsResponse
import r.o.f

/**
 * Turns an auth token into a refund-reasons request for the operator held by the task.
 */
class OperatorIdMapper(operatorTask: OperatorIdTask, apiService: ApiService): f<String, r.f<RefundReasonsResponse>> {
    override fun call(authToken: String): r.f<RefundReasonsResponse> {
        // operatorId is read from the task when the mapper runs.
        return apiService.getRefundReasons(authToken, operatorTask.operatorId)
    }

    private val operatorTask = operatorTask
    private val apiService =apiService
}
