/*
 * Callbacks for receiving, updating and removing stored chat elements by string id or timestamp
 * id. Each method defaults to doing nothing, so an implementer overrides only what it needs.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.ElementModel
import com.welrolix.convesationui.structure.elements.StorableChatElement

interface ChatElementListener : HistoryLoader, InterceptElement {

    fun onReceive(item: StorableChatElement){}

    fun onUpdate(id:String, item: StorableChatElement){}
    
    fun onUpdate(timestampId:Long, item: StorableChatElement){}

    fun onRemove(id:String){}

    fun onRemove(timestampId:Long){}
}
