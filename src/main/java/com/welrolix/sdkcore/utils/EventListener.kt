/*
 * Receives named events; the default handleEvent does nothing, so overriding it is optional.
 */
package com.welrolix.sdkcore.utils

interface EventListener {
    fun handleEvent(name: String, event: Event) {

    }
}
