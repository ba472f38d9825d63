/*
 * PermitState that carries a permit; code defaults to 10.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.Permit

data class PermitParkingState constructor(val permit: Permit, val code: Int = 10) : PermitState()
