/*
 * Contract for a speech recognizer; methods default to no-ops, so implementations override only
 * what they support, but both properties must be implemented.
 */
package com.welrolix.accessibility.voice

import java.util.Locale

interface SpeechRecognitionProvider {

    fun enable(enable: Boolean) {}

    var partialResultsEnabled: Boolean

    var speechCompleteSilenceTimeout: Int?

    fun registerListener(speechedTextListener: SpeechedTextListener = object : SpeechedTextListener {}) = Unit

    fun start(language: Locale = Locale.getDefault()) {}

    fun stop() {}

    fun cancel() {}

    fun release() {}
}
