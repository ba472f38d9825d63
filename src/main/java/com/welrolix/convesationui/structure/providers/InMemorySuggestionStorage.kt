/*
 * Keeps suggestion lists per phrase in a concurrent map, replacing any earlier list for the same
 * phrase.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import java.util.concurrent.ConcurrentHashMap

internal class InMemorySuggestionStorage: Storage {

    private val map: MutableMap<String, List<Spannable>> = ConcurrentHashMap()

    private val syncAid = Object()

    override fun isEmpty(): Boolean {
       return map.isEmpty()
    }

    override fun store(phrase: String, suggestions: List<Spannable>) {
        map[phrase] = suggestions
    }


    override fun get(phrase: String): List<Spannable>? {
        // Reads and clears share one lock; store and isEmpty use the map without it.
        synchronized(syncAid) {
            return map[phrase]
        }
    }

    override fun clear() {
        synchronized(syncAid) {
            map.clear()
        }
    }
}
