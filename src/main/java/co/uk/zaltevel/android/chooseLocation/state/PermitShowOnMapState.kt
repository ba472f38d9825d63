/*
 * PermitState that carries a permit; code defaults to 20.
 */
package co.uk.zaltevel.android.chooseLocation.state

import app.account.model.Permit

data class PermitShowOnMapState constructor(val permit: Permit, val code: Int = 20) : PermitState()
