package com.welrolix.convesationui.structure.components

import com.welrolix.accessibility.voice.engines.textToSpeech.TTSConfigProvider
import java.util.Locale

/**
 * The text-to-speech settings of the chat (pitch, rate, volume, language). Each change is passed
 * to the listener set with onPropChanged, under the property name.
 */
class TtsConfig : TTSConfigProvider {

    private var propChanged: ((prop: String, newValue: Any?) -> Unit)? = null

    override var pitch: Float? = null
        set(value) {
            field = value
            propChanged?.invoke("pitch", value)
        }

    override var speechRate: Float? = null
        set(value) {
            field = value
            propChanged?.invoke("speechRate", value)
        }

    override var volume: Float? = null
        set(value) {
            field = value
            propChanged?.invoke("volume", value)
        }

    override var language: Locale? = null
        set(value) {
            field = value
            propChanged?.invoke("language", value)
        }

    fun onPropChanged(listener: ((prop: String, newValue: Any?) -> Unit)?) {
        propChanged = listener
    }
}
