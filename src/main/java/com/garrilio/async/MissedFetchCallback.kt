package com.garrilio.async

/**
 * The owner of a fetch of the messages missed while away: the session it is fetched for.
 */
interface MissedFetchCallback {
    val session: AsyncSession
}
