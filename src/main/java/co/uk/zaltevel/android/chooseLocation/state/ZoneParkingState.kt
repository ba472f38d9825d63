/*
 * ZoneState that carries a zone, its source and a non-null list position.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.ParkingZone

data class ZoneParkingState constructor(
  val zone: ParkingZone,
  val source: String,
  val listPosition: Int
) : ZoneState()
