/*
 * Finds a zone by its zone number and country code, both given as strings at construction and sent
 * to getZoneByNumber with the current session token.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.ZoneResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class ZoneFromZoneNumberTask(
    context: Context,
    zoneNumber: String,
    countryCode: String
) : ApiSessionServiceBase<ZoneResponse>(context) {

    private val zoneNumber = zoneNumber
    private val countryCode = countryCode

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<ZoneResponse>? {

        // The argument order is token, zone number, country code; swapping the two strings would
        // still compile but would send the wrong values.
        return apiService
            .getZoneByNumber(
                SessionManager.getInstance(context).sessionToken,
                zoneNumber,
                countryCode
            )
    }
}
