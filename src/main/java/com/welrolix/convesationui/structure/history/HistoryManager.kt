/*
 * Loads chat history pages through a HistoryLoader, converts each stored record with
 * ChatElementFactory and passes the list to a HistoryCompletion. A load from position 0 resets
 * hList, then keeps fetching further pages until it holds firstLoadAmount items or a page comes
 * back empty. Loads from other positions go straight to the caller. After clear, the loader is
 * gone, so loads complete at once with an empty list.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import java.util.ConcurrentModificationException

class HistoryManager(loader: HistoryLoader?) {
    private var historyLoader: HistoryLoader? = loader
    var firstLoadAmount: Int? = null

    private var callback: HistoryCallback? = null
    var hList = ArrayList<ChatElement>()

    private fun fetchFromProvider(from: Int, direction: Int, callback: HistoryCallback?) {
        historyLoader?.onFetch(from, direction, callback)
    }

    /**
     * For example, from 10 at time T gives "10 : T : 5".
     */
    private fun getFetchId(from: Int) = "$from : ${System.currentTimeMillis()} : ${from/2}"

    private inner class CompletionCallback(
            val id: String,
            val completion: HistoryCompletion?)
        : HistoryCallback {

        override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {
            val elements = ArrayList<ChatElement>()
            try {
                history.forEach {
                    elements.add(ChatElementFactory.create(it))
                }
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
            }
            completion?.onComplete(elements)
        }
    }

    fun clear(){
        historyLoader = null
        hList.clear()
        callback = null
    }

    fun loadChatHistory(from: Int, direction: Int, callback: HistoryCompletion) {

        if (historyLoader == null) {
            callback.onComplete(ArrayList())
            return
        }

        val fetchId: String = getFetchId(from)

        val fetchCompletion: HistoryCompletion? =
            if (from == 0)
            object : HistoryCompletion {
                override fun onComplete(result: List<ChatElement>) {
                    if (result.isNotEmpty()){

                        // Each page is put in front of earlier ones. For example, with
                        // firstLoadAmount 20, a first page of 8 items leaves 8 < 20, so the next
                        // fetch starts at 8.
                        hList.addAll(0, result)

                        firstLoadAmount?.let { firstLoadAmount ->
                            if (firstLoadAmount > hList.size){
                                fetchFromProvider(hList.size, direction, this@HistoryManager.callback)
                                return
                            }
                        }
                    }
                    callback.onComplete(hList.toList())
                }

            } else callback

        // Reset before fetching, so that a load from 0 builds up from an empty list.
        hList = ArrayList()

        this.callback = CompletionCallback(fetchId, fetchCompletion)

        fetchFromProvider(from, direction, this.callback)
    }
}
