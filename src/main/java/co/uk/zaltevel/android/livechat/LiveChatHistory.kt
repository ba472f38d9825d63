/*
 * Keeps the chat history in the session's element map, keyed by timestamp. Each element that is
 * added, removed or updated moves the expiry of the stored session one hour past now. A history
 * request gets the whole map sorted by timestamp, but only for the first backward fetch. The
 * session is stored under key 3, the same key `LiveChatSessionLocator` reads.
 */
package co.uk.zaltevel.android.livechat

import co.uk.zaltevel.android.payment.SavedParcelableState
import co.uk.zaltevel.android.utils.TimeUtils
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.sdkcore.model.NotificationScope
import java.util.Collections

class LiveChatHistory(liveChatSession: LiveChatSession) : ChatElementListener {

    private val elements = liveChatSession.elements
    val timeout: SavedParcelableState
    private val timeUtils = TimeUtils()
    private var lastUpdatedElement: StorableChatElement? = null

    init {
        // 3600000 ms is one hour, so a new session expires an hour after it is created unless a
        // later change extends it.
        timeout = SavedParcelableState(3, System.currentTimeMillis() + 3600000L, liveChatSession)
    }

    // Keeps the stored session alive for another hour
    private fun refreshTimeout() {
        timeout.setExpiry(System.currentTimeMillis() + 3600000L)
    }

    override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
        if (callback != null) {
            // The full history is sent at once, in answer to the first backward fetch only. Any
            // other offset or direction gets an empty list, so paging further back ends at once.
            if (from == 0 && direction == -1) {
                // Sorting a copied snapshot leaves the shared concurrent map unsorted and safe to
                // change while this runs.
                val list = ArrayList<StorableChatElement>(elements.size)
                list.addAll(elements.values)
                Collections.sort(list, TimestampComparator())
                callback.onReady(0, direction, list)
            } else {
                callback.onReady(0, direction, emptyList<StorableChatElement>())
            }
        }
    }

    override fun onReceive(item: StorableChatElement) {
        // Keyed by the element's own timestamp, so an element arriving with a timestamp already in
        // the map replaces the stored one.
        elements[item.getTimestamp()] = item
        refreshTimeout()
    }

    override fun onRemove(timestampId: Long) {
        elements.remove(timestampId)
        refreshTimeout()
    }

    override fun onUpdate(timestampId: Long, item: StorableChatElement) {
        // A conversation log sent in the live chat right after a bot element is not stored
        if (lastUpdatedElement?.scope == NotificationScope.NanoBotScope && item.scope == NotificationScope.BoldScope && item.text.contains("Conversation Log:")) {
            return
        }
        // The key here is the given `timestampId`, not the item's timestamp, so an update may
        // store an element under a key that differs from its own timestamp.
        elements[timestampId] = item
        refreshTimeout()
        // Set only after an update is stored. A skipped log leaves the bot element in place, so a
        // second log that follows is skipped too.
        lastUpdatedElement = item
    }

    /**
     * Sorts in ascending time order, and a null element counts as timestamp 0. For example,
     * timestamps 5 and 9 compare as -1, so 5 comes first.
     */
    private inner class TimestampComparator : Comparator<Any?> {

        override fun compare(o1: Any?, o2: Any?): Int {
            val timestamp1 = (o1 as StorableChatElement?)?.getTimestamp() ?: 0L
            val timestamp2 = (o2 as StorableChatElement?)?.getTimestamp() ?: 0L
            return when {
                timestamp1 < timestamp2 -> -1
                timestamp1 == timestamp2 -> 0
                else -> 1
            }
        }

    }

}
