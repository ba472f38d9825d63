/*
 * Carries a registration-load failure message as a throwable, but passes nothing to
 * RuntimeException, so the text is only in errorMsg.
 */
package co.uk.zaltevel.android.autopay.models

data class LoadRegistrationError(
    val errorMsg: String
): RuntimeException()
