/*
 * ZoneState that carries a zone and a source, with no list position.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.ParkingZone

data class ZoneShowMapState constructor(val zone: ParkingZone, val source: String) : ZoneState ()
