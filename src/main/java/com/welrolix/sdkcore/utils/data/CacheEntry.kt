/*
 * Cache item with an id, payload and optional expiry time, where -1 means it never expires.
 */
package com.welrolix.sdkcore.utils.data

class CacheEntry @JvmOverloads constructor(val id: String, private val expiration: Long = -1, val data: Any? = null) {

    var isExpired = false; internal set

    fun isExpired(now: Long): Boolean {
        // Once marked expired, it stays expired for any later now.
        isExpired = isExpired || (expiration != -1L && expiration < now)

        if (expiration != -1L) {
            "expires in: ${expiration - now}"
        }
        return isExpired
    }
}
