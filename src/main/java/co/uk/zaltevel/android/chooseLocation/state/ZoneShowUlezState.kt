/*
 * ZoneState that carries only a zone number, not the whole zone.
 */
package co.uk.zaltevel.android.chooseLocation.state

data class ZoneShowUlezState constructor(val zoneNumber: String) : ZoneState()
