/*
 * Texts that one verification channel shows: titles, labels, its id and name, a masked code-sent
 * message and remaining-request wording.
 */
package co.uk.zaltevel.android.passwordReset

interface VerificationStringsModel {

    val verifyTitle: String

    val channelId: String

    val channelName: String

    val resendLabel: String

    val maxCodesReachedMessage: String

    fun getCodeSentMessage(destination: String?): String

    val limitReachedTitle: String

    fun getRequestsRemaining(requestsPermitted: Int): String
}
