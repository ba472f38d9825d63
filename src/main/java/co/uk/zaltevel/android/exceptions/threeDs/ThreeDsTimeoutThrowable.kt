package co.uk.zaltevel.android.exceptions.threeDs

/**
 * Fixed "timeout" message and cause, with no error number or 3DS version number.
 */
class ThreeDsTimeoutThrowable : BaseThreeDsThrowable(null, "timeout", Throwable("timeout"), null)
