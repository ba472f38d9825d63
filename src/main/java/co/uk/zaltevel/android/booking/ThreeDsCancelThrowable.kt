/*
 * A ThreeDs error for cancellation, with a fixed message and no version.
 */
package co.uk.zaltevel.android.booking

class ThreeDsCancelThrowable : BaseThreeDsThrowable("cancel", Throwable ("cancel"), null)
