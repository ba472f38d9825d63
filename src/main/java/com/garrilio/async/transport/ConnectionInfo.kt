/*
 * Gson fills these fields from a connection response whose JSON keys are capitalized. Only status
 * can be written in code, and brandings default to an empty map.
 */
package com.garrilio.async.transport

import com.google.gson.annotations.SerializedName

class ConnectionInfo {

    @SerializedName("Status")
    var status: String? = null
    @SerializedName("Message")
    val message: String? = null
    @SerializedName("StompUrl")
    val stompUrl: String? = null
    @SerializedName("OutgoingTopicId")
    val outgoingTopicId: String? = null
    @SerializedName("Brandings")
    val brandings: Map<String, String> = emptyMap()
}
