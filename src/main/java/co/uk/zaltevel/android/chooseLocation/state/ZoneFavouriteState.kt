/*
 * ZoneState that carries a favourite parking session and its source string.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.ParkingSession

data class ZoneFavouriteState constructor(
  val favourite: ParkingSession,
  val source: String
) : ZoneState()
