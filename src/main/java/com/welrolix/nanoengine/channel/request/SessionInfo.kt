/*
 * Holds a session id and two string-keyed maps, extra data and configurations. Callers fill these
 * maps and read entries by key through a typed getAs cast. override replaces both maps with
 * another SessionInfo's contents. update and softUpdate instead add the other's entries on top, so
 * its values win on shared keys while keys it lacks survive.
 */
package com.welrolix.nanoengine.channel.request

import com.welrolix.sdkcore.utils.getAs

class SessionInfo(var id: String = "") {

    val extraData: MutableMap<String, Any> = mutableMapOf()

    internal val configurations: MutableMap<String, Any> = mutableMapOf()

    //region Build
    fun addConfigurations(vararg data: Pair<String, Any>): SessionInfo {
        configurations.putAll(mapOf(*data))
        return this
    }

    fun addExtraData(vararg data: Pair<String, Any>) {
        extraData.putAll(data)
    }
    //endregion

    fun <T> getConfiguration(key: String) = configurations[key].getAs<T>()

    fun <T> getExtraData(dataKey: String) = extraData[dataKey].getAs<T>()

    //region Update
    fun override(info: SessionInfo) {
        // The early return matters, because clearing first would empty the very maps about to be
        // copied.
        if (this === info) return
        extraData.clear()
        extraData.putAll(info.extraData)
        configurations.clear()
        configurations.putAll(info.configurations)
    }

    fun removeConfiguration(key: String) {
        configurations.remove(key)
    }

    fun removeExtraData(dataKey: String) {
        extraData.remove(dataKey)
    }

    fun softUpdate(info: SessionInfo) = update(info)

    fun update(info: SessionInfo) {
        if (this === info) return
        extraData.putAll(info.extraData)
        configurations.putAll(info.configurations)
    }
    //endregion

    override fun toString(): String {
        return "SessionInfo: [id:$id], [extraData:${extraData.map{"[${it.key}, ${it.value}]"}}]"
    }
}
