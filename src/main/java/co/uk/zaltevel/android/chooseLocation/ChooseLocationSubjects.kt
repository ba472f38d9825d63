package co.uk.zaltevel.android.chooseLocation

import app.account.model.ParkingSession
import app.account.model.ParkingZone
import ctt.uk.co.api.zaltevel.rest.models.data.Permit
import h.h.i.b
import r.u.c

/**
 * Each NearbyLocationAdapter creates its own instance and pushes its click, menu and search events
 * through these fields.
 */
class ChooseLocationSubjects {

    val clickSubject: c<ZoneClickEvent> = c.D()
    val zoneSubject: c<ParkingZone> = c.D()
    val directionsSubject: c<ParkingZone> = c.D()
    val permitSubject: c<Permit> = c.D()
    val permitActionSubject: c<Permit> = c.D()
    val errorSubject: c<b<ParkingSession, String>> = c.D()
    val searchSubject: c<String> = c.D()

}
