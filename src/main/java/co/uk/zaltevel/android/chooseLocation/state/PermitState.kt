package co.uk.zaltevel.android.chooseLocation.state

/**
 * Represents actions/dialogs for a permit
 */
sealed class PermitState
