/*
 * Asks the zones microservice for zones around a point, using an API key instead of the session
 * token, and normalises the result through ZoneListMapper.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.ZonesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader
import rx.Observable

/**
 * Request the zones for a geo area
 */
class ZonesFromMapRequest(
        context: Context,
        private val apikey: String,
        private val latitude:Double,
        private val longitude:Double,
        private val radius:Int,
        private val maxResults:Int,
        private val radiusUnits: String,
        private var includeZones:Boolean) : ApiSessionServiceBase<ZonesResponse>(context) {

    override fun callApi(context: Context, apiService: ApiService):Observable<ZonesResponse> {
        // The service URL is read from the current environment each time callApi runs.
        val environment = EnvironmentLoader.getInstance().environment

        // flatMap passes each emitted zone list to ZoneListMapper, which fills missing coordinates
        // and marks the response as successful.
        return apiService.getNearbyZones(apikey, environment.zonesMicroserviceUrl,latitude, longitude,maxResults,radius,radiusUnits,includeZones)
                .flatMap(ZoneListMapper)
    }

}
