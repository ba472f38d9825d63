/*
 * Looks up a zone through getZoneByIdMicroservice, using an API key and a minute value instead of
 * the session token. ZoneResponseMapper then turns the returned zone into a ZoneResponse.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.ZoneResponse
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader

class ZoneFromMinuteTask(
    context: Context,
    apikey: String,
    minute: Int,
) : ApiSessionServiceBase<ZoneResponse>(context) {

    private val apikey = apikey
    private val minute = minute

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<ZoneResponse>? {
        // The zones URL comes from whichever environment is loaded when create runs.
        val environment = EnvironmentLoader.getInstance().environment
        return apiService
            .getZoneByIdMicroservice(
                apikey,
                environment.zonesMicroserviceUrl,
                minute
                )
            .flatMap(ZoneResponseMapper)
    }
}
