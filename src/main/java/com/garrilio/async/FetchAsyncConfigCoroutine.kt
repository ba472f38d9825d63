/*
 * Fetches fresh async details for the session, stores them and subscribes to the topic. If any
 * step throws ErrorException, it reports the failure instead.
 */
package com.garrilio.async

import chat.sdk.state.ChatState
import com.welrolix.sdkcore.utils.ErrorException

internal class FetchAsyncConfigCoroutine(val session : AsyncSession) {

    suspend fun invokeSuspend() {
        try {
            val details = session.asyncDetailsFetch(session.asyncDetails)

            session.asyncDetails = details

            subscribeToTopic(session)
        } catch (e: ErrorException) {

            // A numeric code is passed through, with 503 mapped to ServiceUnavailable and every
            // other code to Error. A non-numeric code is reported as -101 with Error. The text
            // prefers the description and falls back to the reason.
            e.error.errorCode.toIntOrNull()?.let { errorCode ->
                reportError(session, errorCode, e.error.description ?: e.error.reason,
                        if (errorCode != 503) ChatState.Error else ChatState.ServiceUnavailable)
            } ?: reportError(session, -101, e.error.description ?: e.error.reason, ChatState.Error)
        }
    }
}
