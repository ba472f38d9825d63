/*
 * Requires chat configurations to expose their text-to-speech settings.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.structure.components.TtsConfig

interface ChatConfiguration {

    val ttsConfig: TtsConfig
}
