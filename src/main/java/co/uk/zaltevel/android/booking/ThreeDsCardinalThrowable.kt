/*
 * Unlike its siblings, extends RuntimeException directly and keeps an optional ThreeDs version.
 */
package co.uk.zaltevel.android.booking

class ThreeDsCardinalThrowable(
        errorDesc: String,
        throwable: Throwable,
        val threeDsVersionNum: String?) : RuntimeException(errorDesc, throwable)
