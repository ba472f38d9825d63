/*
 * Holds the fixed string values used for analytics tracking. TrackQueryParameters holds channel
 * names, query sources and form actions, and TrackKeys holds the event names. The values sit in
 * the companion objects of annotation classes, so callers reach them as, for example,
 * TrackKeys.BOT_QUERY.
 */
package com.welrolix.sdkcore.model

open class TrackParamsConstants {

    /**
     * Values are used exactly as written, mixed casing and spaces included, so changing one
     * changes the value that is tracked.
     */
    annotation class TrackQueryParameters {
        companion object {
            const val TrackLiveChannel = "LiveAgent"
            const val TrackTicketChannel = "Ticket"
            const val TrackPhoneChannel = "Phone"
            const val TrackFaq = "faq"
            const val TrackTypedMessage = "typed message"
            const val TrackQuickOption = "quickOption"
            const val FormPresentedAction = "Presented"
            const val FormSubmittedAction = "Submitted"
        }
    }

    /**
     * Event names prefix a category such as LIVECHAT, MESSAGE or KEY before the event label.
     */
    annotation class TrackKeys {
        companion object {

            const val AGENT_ACCEPTED: String = "LIVECHAT - Agent Accepted"
            const val BOT_QUERY = "MESSAGE - Bot Query"
            const val CHANNELED = "KEY - Channeled"
            const val FIRST_QUERY_BOLD = "KEY - First Message to Agent Sent"
            const val FIRST_QUERY_BOT = "KEY - First Query to Bot Sent"
            const val IN_QUEUE = "LIVECHAT - In Queue"
            const val POSTCHAT_PRESENTED = "LIVECHAT - Post-Chat Presented"
            const val POSTCHAT_SUBMITTED = "LIVECHAT - Post-Chat Submitted"
            const val PRECHAT_PRESENTED = "LIVECHAT - Pre-Chat Presented"
            const val PRECHAT_SUBMITTED = "LIVECHAT - Pre-Chat Submitted"
            const val UNAVAILABLE = "LIVECHAT - Unavailable"
        }
    }
}
