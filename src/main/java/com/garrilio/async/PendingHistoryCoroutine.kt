/*
 * Reads the timeout from the session's async details once, waits that long, then updates the
 * session's missed count.
 */
package com.garrilio.async

import kotlinx.coroutines.delay

internal class PendingHistoryCoroutine(private val session : AsyncSession) {

    suspend fun invokeSuspend() {
        val timeout = session.asyncDetails.timeout
        delay(timeout)
        updateMissedCount(session)
    }
}
