/*
 * Forwards the missed-message count to the session's chat listener, if one is set, then clears the
 * session's missed-fetch callback.
 */
package com.garrilio.async

internal class MissedFetchedHandler(private val owner : MissedFetchCallback) : Function1<Int, Unit> {

    override fun invoke(count: Int) {
        owner.session.chatListener?.onMissedFetched(count)
        owner.session.setMissedFetchCallback(null)
    }
}
