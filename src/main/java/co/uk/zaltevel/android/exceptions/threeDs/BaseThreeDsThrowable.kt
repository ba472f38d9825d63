/*
 * Abstract RuntimeException base that passes the description and cause upward and exposes the
 * given version string as threeDsVersion.
 */
package co.uk.zaltevel.android.exceptions.threeDs

abstract class BaseThreeDsThrowable(
    errorNumber: Int?,
    errorDesc: String?,
    throwable: Throwable,
    threeDsVersionNum: String?,
) : RuntimeException(errorDesc, throwable) {
    val threeDsVersion: String? = threeDsVersionNum
}
