/*
 * Standalone RuntimeException, not a BaseThreeDsThrowable subclass, carrying a description, a
 * cause and an optional version string.
 */
package co.uk.zaltevel.android.exceptions.threeDs

class ThreeDsCardinalThrowable(
    errorNumber: Int?,
    errorDesc: String,
    throwable: Throwable,
    threeDsVersionNum: String?,
) : RuntimeException(errorDesc, throwable) {
    val threeDsVersion: String? = threeDsVersionNum
}
