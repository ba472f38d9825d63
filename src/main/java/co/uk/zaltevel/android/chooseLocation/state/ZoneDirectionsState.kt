/*
 * ZoneState that carries only a parking zone, with no source.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.ParkingZone

data class ZoneDirectionsState constructor(val zone: ParkingZone) : ZoneState()
