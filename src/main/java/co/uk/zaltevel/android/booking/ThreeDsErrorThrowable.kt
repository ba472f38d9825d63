/*
 * A ThreeDs error with a nullable number; its description also becomes the cause's message.
 */
package co.uk.zaltevel.android.booking

class ThreeDsErrorThrowable(val errorNumber: Int?, val errorDesc: String, threeDsVersionNum: String?) : BaseThreeDsThrowable(errorDesc, Throwable (errorDesc), threeDsVersionNum)
