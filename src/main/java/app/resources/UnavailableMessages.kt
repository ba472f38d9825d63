/*
 * Chooses an unavailability branding key from the ordinal of the SelectedDuration derived from a
 * reason string.
 */
package app.resources

import app.chat.action.SelectedDuration

fun getUnavailableMessage(reason: String?, defaultMsg: String, getBrandings: (brandingKey: String, fallback: String) -> String): String {
    return getBrandings(
        when (SelectedDuration.of(reason).ordinal) {
            0 -> "api#unavailable#unavailable_max_queue"
            1, 5 -> "api#unavailable#no_operators"
            2 -> "api#unavailable#unavailable_blocked"
            3 -> "api#unavailable#unavailable_hours_operators"
            6 -> "api#unsecure#message"
            8 -> "api#generic#network_failed"
            else -> "api#unavailable#unavailable"
        }, defaultMsg
    )
}
