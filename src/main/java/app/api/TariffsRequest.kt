/*
 * Queries booking options for a zone. Only zoneId is required; the nullable filters for zone name,
 * vehicle class, minimum and maximum duration, page size and third-party inclusion are stored at
 * construction and forwarded unchanged when create runs, so a null filter reaches getTariffs as
 * null.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.BookingOptionsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class TariffsRequest(context: Context,
                     private var zoneId: String,
                     private var zoneName: String?,
                     private var vehicleClass: String?,
                     private var minimumDuration: Int?,
                     private var maximumDuration: Int?,
                     private var pageSize: Int?,
                     private var includeThirdParty: Boolean?)
    : ApiSessionServiceBase<BookingOptionsResponse>(context) {

    override fun create(context: Context, apiService: Any): Observable<BookingOptionsResponse> {
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)

        // Argument order must match getTariffs' parameter list; minimumDuration, maximumDuration
        // and pageSize are all Int?, so swapping any two would still compile but send the wrong
        // filter.
        return service.getTariffs(
                sessionManager.sessionToken,
                zoneId,
                zoneName,
                vehicleClass,
                minimumDuration,
                maximumDuration,
                pageSize,
                includeThirdParty)
    }
}
