/*
 * Speech settings that a text-to-speech controller exposes for reading and changing.
 */
package com.welrolix.accessibility.voice.engines.textToSpeech

import java.util.Locale

interface TTSConfigProvider {

    var pitch: Float?

    var speechRate: Float?

    var volume: Float?

    var language: Locale?

}
