/*
 * A ThreeDs error for a timeout, with a fixed message and no version.
 */
package co.uk.zaltevel.android.booking

class ThreeDsTimeoutThrowable : BaseThreeDsThrowable("timeout", Throwable ("timeout"), null)
