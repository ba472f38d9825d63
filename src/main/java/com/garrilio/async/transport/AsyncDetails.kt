/*
 * Holds mutable session settings: the api key, app id and user are fixed at construction, and the
 * rest is filled in later, with enabled true and a timeout of 6000 by default.
 */
package com.garrilio.async.transport

class AsyncDetails(val apiKey: String, val appId: String, val userInfo: UserInfo) {

    var senderId: Long? = null
    var connectionId: String? = null
    var threadId: String? = null
    var contextId: String? = null
    var userName: String = ""
    var enabled: Boolean = true
    var sdkVersion: String = ""
    var brandings: Map<String, String> = emptyMap()
    var timeout: Long = 6000

    /**
     * Prints only the sender and user ids, leaving the keys out.
     */
    override fun toString() =
        "AsyncDetails: [senderId:$senderId], [userId:${userInfo.userId}]"
}
