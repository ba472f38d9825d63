/*
 * Connection contract covering connected state, subscribing by topic and subscriber id,
 * publishing, timed requests, the reconnect setting, a ConnectionHandler listener for events, and
 * release.
 */
package com.garrilio.async.transport

interface Transport {
    fun isConnected(): Boolean
    fun disconnect(code: Int, reason: String?)
    fun subscribe(topic: String, subscriberId: String)
    fun unsubscribe(topic: String, subscriberId: String)
    fun publish(topic: String?, message: String, sender: String?)
    fun request(path: String, timeout: Long, intervals: Pair<Long, Long>?)
    fun isReconnectEnabled(): Boolean
    fun getListener(): ConnectionHandler?
    fun setListener(value: ConnectionHandler?)
    fun release()
}
