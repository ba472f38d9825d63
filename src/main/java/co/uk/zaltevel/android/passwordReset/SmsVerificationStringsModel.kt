/*
 * Supplies the SMS-channel texts for the verification screens, read from string resources through
 * the held Context each time a property is read. The destination is masked so that only its last
 * four characters show.
 */
package co.uk.zaltevel.android.passwordReset

import android.content.Context
import androidx.annotation.Keep
import co.uk.zaltevel.android.R

class SmsVerificationStringsModel(private val context: Context) : VerificationStringsModel {

    override val verifyTitle: String
        get() = context.getString(R.string.dialog_verify_mobile_number_title)

    override val maxCodesReachedMessage: String
        get() = context.getString(R.string.have_reached_the_max_num_of_verification_code)

    override val limitReachedTitle: String
        get() = context.getString(R.string.registration_sms_limit_reached_title)

    override val resendLabel: String
        get() = context.getString(R.string.resend_code)

    override val channelId: String = "sms"

    override val channelName: String = "SMS"

    override fun getCodeSentMessage(destination: String?): String {
        val mobile = destination.let {
            when (it) {
                null -> "******"
                else -> when {
                    // Longer strings keep their last four characters, and each earlier character
                    // becomes a star, so an 11-character number shows seven stars and four digits.
                    // Four or fewer characters are shown whole; null becomes six stars.
                    it.length > 4 -> {
                        val adjusted = "*".repeat(it.length - 4) + it.substring(it.length - 4, it.length)
                        adjusted
                    }
                    else -> it
                }
            }
        }
        return context.getString(R.string.pr_code_sent_via_sms, mobile)
    }

    override fun getRequestsRemaining(requestsPermitted: Int): String {
        return when {
            // One remaining request selects the singular text, and any other value is formatted
            // into the plural one.
            requestsPermitted == 1 -> context.getString(R.string.pr_one_sms_request_remaining)
            else -> context.getString(R.string.pr_sms_requests_remaining, requestsPermitted)
        }
    }

    @Keep
    companion object
}
