package co.uk.zaltevel.android.exceptions.threeDs

/**
 * Fixed "cancel" message and cause, with no error number or 3DS version number.
 */
class ThreeDsCancelThrowable : BaseThreeDsThrowable(null, "cancel", Throwable("cancel"), null)
