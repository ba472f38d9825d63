/*
 * Contract for a speech engine wrapper: read takes input through the parser, and events go to
 * serviceListener.
 */
package com.welrolix.accessibility.voice.engines.textToSpeech

interface TTSController: TTSConfigProvider {

    var parser: AsyncParser?

    var serviceListener: TTSServiceListener?

    var isActive: Boolean

    val isSpeaking: Boolean?

    fun read(data: Any?)

    fun stop()

    fun clear()
}
