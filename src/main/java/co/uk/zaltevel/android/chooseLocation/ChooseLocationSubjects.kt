/*
 * Groups the Rx event streams that list rows emit into: row clicks, map and directions requests,
 * permit taps and actions, session errors and search text. A PublishSubject delivers only to
 * observers subscribed at the moment of emission, so listeners must subscribe before the user can
 * act on the list.
 */
package co.uk.zaltevel.android.chooseLocation

import app.account.model.ParkingSession
import app.account.model.ParkingZone
import ctt.uk.co.api.zaltevel.rest.models.data.Permit
import androidx.core.util.Pair
import rx.subjects.PublishSubject

class ChooseLocationSubjects {

    val clickSubject: PublishSubject<ZoneSelection> = PublishSubject.create()
    val zoneSubject: PublishSubject<ParkingZone> = PublishSubject.create()
    val directionsSubject: PublishSubject<ParkingZone> = PublishSubject.create()
    val permitSubject: PublishSubject<Permit> = PublishSubject.create()
    val permitActionSubject: PublishSubject<Permit> = PublishSubject.create()
    val errorSubject: PublishSubject<Pair<ParkingSession, String>> = PublishSubject.create()
    val searchSubject: PublishSubject<String> = PublishSubject.create()

}
