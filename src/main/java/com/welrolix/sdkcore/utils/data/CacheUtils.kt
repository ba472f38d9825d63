/*
 * Removes every expired entry, iterating a snapshot so removing during the loop is allowed.
 */
package com.welrolix.sdkcore.utils.data

import android.util.LruCache

fun LruCache<String, CacheEntry>.clearExpired(now: Long): LruCache<String, CacheEntry> {
    snapshot().filter {entry ->
        entry.value.isExpired(now)
    }.forEach {
        remove(it.key)
    }
    return this
}
