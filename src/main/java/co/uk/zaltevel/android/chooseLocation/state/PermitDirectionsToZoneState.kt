/*
 * PermitState that carries a permit; code defaults to 30.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.Permit

data class PermitDirectionsToZoneState constructor(
  val permit: Permit, val code: Int = 30
) : PermitState()
