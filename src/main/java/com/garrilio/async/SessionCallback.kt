/*
 * A no-argument callback that only calls onChatStarted on its session.
 */
package com.garrilio.async

internal class SessionCallback(private val session : AsyncSession) : Function0<Unit> {

    override fun invoke() {
        session.onChatStarted()
    }
}
