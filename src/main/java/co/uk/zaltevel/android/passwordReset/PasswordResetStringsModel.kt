/*
 * Supplies the email-channel texts for the verification screens. Each text is read from string
 * resources through the held Context every time its property is read.
 */
package co.uk.zaltevel.android.passwordReset

import android.content.Context
import co.uk.zaltevel.android.R

class PasswordResetStringsModel(private val context: Context) : VerificationStringsModel {

    override val verifyTitle: String
        get() = context.getString(R.string.pr_verify_your_email)

    override val maxCodesReachedMessage: String
        get() = context.getString(R.string.have_reached_the_max_num_of_verification_code)

    override val limitReachedTitle: String
        get() = context.getString(R.string.pr_email_limit_reached_title)

    override val resendLabel: String
        get() = context.getString(R.string.resend_code)

    override val channelId: String = "email"

    override val channelName: String = "Email"

    override fun getCodeSentMessage(destination: String?): String {
        val email = destination.let {
            when (it) {
                null -> ""
                else -> {
                    // Stars replace the part before the first @, except its first character, so a
                    // five-character local part shows its first character and four stars. The
                    // domain is unchanged. With no @, or an @ at the start, the text is shown
                    // unmasked; null becomes an empty string.
                    val index = it.indexOf('@')
                    if (index > 0) it[0] + "*".repeat(index - 1) + it.substring(index) else it
                }
            }
        }
        return context.getString(R.string.pr_code_sent_via_email, email)
    }

    override fun getRequestsRemaining(requestsPermitted: Int): String {
        return when {
            // A count of exactly one uses the singular text, and every other count, zero included,
            // goes into the plural format.
            requestsPermitted == 1 -> context.getString(R.string.pr_one_email_request_remaining)
            else -> context.getString(R.string.pr_email_requests_remaining, requestsPermitted)
        }
    }
}
