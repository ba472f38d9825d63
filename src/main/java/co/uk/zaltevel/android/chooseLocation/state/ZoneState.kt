package co.uk.zaltevel.android.chooseLocation.state

/**
 * Represents the actions/dialogs for zones
 */
sealed class ZoneState
