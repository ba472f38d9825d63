/*
 * Supplies history pages. The default answers at once with position 0 and an empty list.
 */
package com.welrolix.convesationui.structure.history

interface HistoryLoader {

    fun onFetch(from: Int, direction: Int = -1, callback: HistoryCallback?){
        callback?.onReady(0, direction, emptyList())
    }
}
