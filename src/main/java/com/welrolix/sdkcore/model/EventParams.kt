/*
 * Carries an event's track key and a delegate-backed parameter map. toString serializes the map to
 * JSON with Gson after setting fixed platform and mode entries.
 */
package com.welrolix.sdkcore.model

import com.google.gson.Gson

open class EventParams(val trackKey:String) {

    protected val paramsDelegate = ParamsDelegate()

    var chatProvider : String? by paramsDelegate
    var knowledgeBase : String? by paramsDelegate
    var aiAccountName : String? by paramsDelegate

    override fun toString(): String {
        val gson = Gson()
        val params = paramsDelegate.params
        params["mobilePlatform"] = "Android"
        params["webTouchpointMode"] = "conversational"
        return gson.toJson(params)
    }
}
