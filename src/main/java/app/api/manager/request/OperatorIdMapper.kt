/*
 * Turns each auth token string into a refund-reasons request, calling getRefundReasons with that
 * token and the operatorId read from the owning OperatorIdTask at call time.
 */
package app.api.manager.request

import app.parking.client.data.remote.api.ParkingApi as ApiService
import rx.Observable
import api.model.response.RefundReasonsResponse
import rx.functions.Func1

class OperatorIdMapper(operatorTask: OperatorIdTask, apiService: ApiService): Func1<String, Observable<RefundReasonsResponse>> {
    override fun call(authToken: String): Observable<RefundReasonsResponse> {
        return apiService.getRefundReasons(authToken, operatorTask.operatorId)
    }

    private val operatorTask = operatorTask
    private val apiService =apiService
}
