/*
 * Requests refund reasons for one operator in two steps: PageLoader supplies a token string, then
 * OperatorIdMapper uses it with this task's operatorId to call getRefundReasons.
 */
package app.api.manager.request

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.RefundReasonsResponse

class OperatorIdTask(
    context: Context,
    operatorId: Int,
) : ApiSessionServiceBase<RefundReasonsResponse>(context) {

    /**
     * Public; OperatorIdMapper reads it when building the request.
     */
    val operatorId = operatorId

    override fun create(
        context: Context?,
        apiService: ApiService
    ): Observable<RefundReasonsResponse> {
        return PageLoader(context)
            .loadPage()
            .flatMap(OperatorIdMapper(
                this,
                apiService,
                )
            )
    }
}
