/*
 * A ThreeDs failure with a nullable number; its description also becomes the cause's message.
 */
package co.uk.zaltevel.android.booking

class ThreeDsFailedThrowable(val errorNumber: Int?, val errorDesc: String, threeDsVersionNum: String?) : BaseThreeDsThrowable(errorDesc, Throwable (errorDesc), threeDsVersionNum)
