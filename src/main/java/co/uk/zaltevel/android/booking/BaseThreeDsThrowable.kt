/*
 * Base for 3-D Secure failures carrying an optional redirect URL.
 */
package co.uk.zaltevel.android.booking

abstract class BaseThreeDsThrowable(detailMessage: String?, cause: Throwable, val redirectUrl: String?) : RuntimeException(detailMessage, cause)
