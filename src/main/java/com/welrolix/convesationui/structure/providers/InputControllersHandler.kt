/*
 * Declares the contract for the chat input bar controller: applying InputState changes, enabling
 * speech and handling its results, send clicks, UI config from InputBarUIProvider, and voice
 * support checks.
 */
package com.welrolix.convesationui.structure.providers

import android.view.View
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.configuration.VoiceSupport

interface InputControllersHandler : ChatComponent<Unit> {

    /**
     * onStateChange returns an InputState for a given one. The default getter of onStateChanged
     * returns null and its setter discards the value, so implementers must override it to keep a
     * listener.
     */
    var onStateChange: ((InputState) -> InputState)?

    var onStateChanged: ((InputState) -> Unit)?
        get() = null
        set(value) {}

    fun applyState(icState: InputState, forceState: Boolean = false)
    fun enableSpeech(enable: Boolean)
    fun onSpeechResultsExcepted() {}
    fun onReadoutEnd() {}
    fun setSendClickListener(clickListener: View.OnClickListener?)
    fun setUIConfig(config: InputBarUIProvider)
    fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?)
    fun canSupport(voiceSupport: VoiceSupport): Boolean
    var voiceSupport: VoiceSupport
    val isSpeechEnabled : Boolean
    override fun pause()
    var isViewEnabled: Boolean

}
