/*
 * Gson model whose text may come from title, text, answersCaption or content, with scope handled
 * by ScopeSerializer. Each instance gets a fresh timestamp and unique sId, and empty builds a new
 * instance on every access.
 */
package com.welrolix.sdkcore.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class SearchResult @JvmOverloads constructor(
        @field:SerializedName(value = "title", alternate = arrayOf("text", "answersCaption", "content"))
        open var text : String = "",
        var timestamp : Long = IdAndTimeGenerator.generateTimestamp(),
        @JsonAdapter(ScopeSerializer::class)
        var scope : NotificationScope = NotificationScope.UnknownScope
){
    companion object {
        val empty : SearchResult
            get() = SearchResult()
    }

    var sId : String = IdAndTimeGenerator.generateUniqueId()

}
