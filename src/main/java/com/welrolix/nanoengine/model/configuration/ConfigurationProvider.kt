/*
 * Lets callers ask whether a named feature is enabled, optionally within a scope, and read voice
 * settings.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.sdkcore.model.NotificationScope

interface ConfigurationProvider {

    /**
     * Implementers override only the three-argument form; this overload passes a null scope.
     */
    fun isEnabled(name: String, defaultStatus: Boolean): Boolean = isEnabled(name, defaultStatus, null)

    fun isEnabled(name: String, defaultStatus: Boolean, scope: NotificationScope? = null): Boolean

    fun getVoiceSettings(): VoiceSettings?
}
