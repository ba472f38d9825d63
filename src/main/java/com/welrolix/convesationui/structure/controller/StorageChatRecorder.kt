/*
 * Records chat elements into an attached ElementStorage, but only between start and stop. Receive,
 * update and remove events are dropped while the recorder is inactive or has no storage. release
 * stops recording and then clears storage. Both read paths take the full range from storage and
 * sort it by timestamp, because storage order is not chronological.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.sdkcore.model.NotificationScope

class StorageChatRecorder: ChatRecorder {

    var active: Boolean = false
    var elementStorage: ElementStorage<String, StorableChatElement>? = null

    override fun clear() {
        elementStorage?.clear()
    }

    /**
     * Unlike the default fetch, this never calls the callback when no storage is attached.
     */
    override fun <PARSER> fetch(parser: StorableElementParser<PARSER>, callback: (PARSER) -> Unit) {
        elementStorage?.let {
            val elements = it.getRange()
            callback(parser.parse(elements.sortedWith(ChronologicalComparator())))
        }
    }

    override fun start(scope: NotificationScope) {
        active = true
    }

    override fun stop() {
        active = false
    }

    override fun release() {
        stop()
        clear()
    }

    /**
     * A direction of -1 sorts newest first, and any other value sorts oldest first. from drops
     * that many leading items and must lie between 0 and the count: with 5 elements, from 2
     * returns 3. With no storage, the callback still gets an empty list.
     */
    override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
        val elements = elementStorage?.let { elementStorage ->

            var sorted = elementStorage.getRange().run {
               if(direction == -1) sortedWith(TimestampDescComparator())
               else sortedWith(TimestampAscComparator())
            }

            sorted.subList(from, sorted.size)
        } ?: emptyList()

        callback?.onReady(from, direction, elements )
    }

    override fun onRemove(id: String) {
        if(!active) return

        elementStorage?.remove(id)
    }

    override fun onReceive(item: StorableChatElement) {
        if(!active) return

        elementStorage?.store(item.id, item)
    }

    override fun onUpdate(id: String, item: StorableChatElement) {
        if(!active) return

        elementStorage?.update(id, item)
    }

    /**
     * Each comparator casts its arguments to StorableChatElement. This one orders the same way as
     * TimestampAscComparator, oldest first.
     */
    internal class ChronologicalComparator<T>: Comparator<T> {
        override fun compare(o1: T?, o2: T?) = compareValues((o1 as StorableChatElement).getTimestamp(), (o2 as StorableChatElement).getTimestamp())
    }
    /**
     * Swaps the operands to give newest-first order.
     */
    internal class TimestampDescComparator<T>: Comparator<T> {
        override fun compare(o1: T?, o2: T?) = compareValues((o2 as StorableChatElement).getTimestamp(), (o1 as StorableChatElement).getTimestamp())
    }
    internal class TimestampAscComparator<T>: Comparator<T> {
        override fun compare(o1: T?, o2: T?) = compareValues((o1 as StorableChatElement).getTimestamp(), (o2 as StorableChatElement).getTimestamp())
    }
}
