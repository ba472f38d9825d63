/*
 * Supplies wall-clock timestamps, random UUID strings and a synchronized clock that never repeats
 * or goes back.
 */
package com.welrolix.sdkcore.utils

object IdAndTimeGenerator {

    fun generateTimestamp() = System.currentTimeMillis()

    @Synchronized fun generateUniqueId(): String {
        return java.util.UUID.randomUUID().toString()
    }

    private var lastMillis = 0L

    @Synchronized fun syncedCurrentTimeMillis(): Long {
        var millis = System.currentTimeMillis()
        // Two calls within millisecond 5000 return 5000, then 5001.
        if (millis <= lastMillis) {
            millis = lastMillis + 1
        }
        lastMillis = millis
        return millis
    }

}
