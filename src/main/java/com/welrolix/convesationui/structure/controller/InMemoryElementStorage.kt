/*
 * Holds elements in a ConcurrentHashMap keyed by id, and also wraps every operation in
 * synchronized(map). update behaves exactly like store, overwriting any entry with the same id.
 * Values come back in the map's iteration order, not insertion or time order, so callers sort them
 * themselves.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.elements.StorableChatElement
import java.util.concurrent.ConcurrentHashMap

class InMemoryElementStorage: ElementStorage<String, StorableChatElement> {

    private val map = ConcurrentHashMap<String, StorableChatElement>()

    override fun clear() {
        synchronized(map) {
            map.clear()
        }
    }

    /**
     * Copies the values first, then slices them. With 5 values: start 1, end -1 gives last 5 and
     * returns 4 items; start 3, end 2, or end 10 fails the check and returns all 5 values.
     */
    override fun getRange(start: Int, end: Int): List<StorableChatElement> {

        return synchronized(map) {
            map.values.toList().let { values ->

                // a negative end means up to the last element
                val last = end.takeIf { it >= 0 } ?: values.size

                if(start <= last && values.size >= last && start >= 0)
                    values.subList(start, last)
                else
                    values
            }
        }
    }

    override fun get(id: String): StorableChatElement? {
        return synchronized(map) {
            map[id]
        }
    }

    override fun remove(id: String) {
        synchronized(map) {
            map.remove(id)
        }
    }

    override fun store(id: String, element: StorableChatElement) {
        synchronized(map) {
            map[id] = element
        }
    }

    override fun update(id: String, element: StorableChatElement) {
        store(id, element)
    }

}
