/*
 * Holds an API key and a SessionInfo of configuration entries. Setting a null value removes that
 * key's entry.
 */
package com.welrolix.nanoengine

import com.welrolix.nanoengine.channel.request.SessionInfo

open class AccountCredentials(
    apiKey: String
    ) : AccountInfo {

    override var info: SessionInfo = SessionInfo()

    fun addConfiguration(key: String, value: Any?) {
        if (value != null) info.addConfigurations(key to value) else info.removeConfiguration(key)
    }

    fun info() = info

    fun apiKey() = apiKey

    fun getConfiguration(key: String) : Any? = info.getConfiguration(key)

    override var apiKey: String = apiKey
        set(value) {
            field = value.apply { if(isBlank()) {} }
        }

    override fun update(account: AccountInfo) {
        // The merge itself is done by SessionInfo.update.
        info.update(account.info)
    }

    /**
     * Counts as equal to another AccountCredentials, or to a plain String, with the same key.
     * hashCode uses only the key, to match.
     */
    override fun equals(other: Any?): Boolean =
        if(other is AccountCredentials)  apiKey == other.apiKey else other is String && apiKey == other

    override fun hashCode(): Int {
        return apiKey.hashCode()
    }
}
