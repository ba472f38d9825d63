/*
 * Looks up the session stored under key 3 at the current time; if it is missing or of another
 * type, the result is null and `hasOpenChats` returns false.
 */
package co.uk.zaltevel.android.livechat

import co.uk.zaltevel.android.utils.AppHolder

class LiveChatSessionLocator {
    fun getCurrentSession() = AppHolder.getSession()?.get(3, System.currentTimeMillis()) as? LiveChatSession
    fun hasOpenChats(): Boolean {
        return getCurrentSession()?.chatController?.hasOpenChats() == true
    }
}
