package co.uk.zaltevel.android.chooseLocation

import app.account.model.ParkingZone

/**
 * A tap on a zone tile: the zone, the list it was picked from and the tile's position there
 * (duration).
 */
class ZoneSelection(val zone: ParkingZone, val source: String, val duration: Int)
