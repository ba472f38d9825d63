/*
 * Gathers mutable options for a chat input bar: autocomplete, text entry, voice, typing
 * monitoring, upload and send callbacks, plus a nested hint holder. Two of the properties keep no
 * state of their own and forward to other fields.
 */
package com.welrolix.convesationui.views.autocomplete

import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.RawText
import com.welrolix.sdkcore.utils.stringFields

class AutocompleteSettings {

    var autocompleteEnabled: Boolean = false
    var autocompleteProvider: AutocompleteProvider? = null

    var inputEnabled = true
    var inputHints = InputHints()

    /**
     * Forwards to inputHints.idleHint, so assigning a new InputHints object also changes what this
     * returns.
     */
    var textInputHint: String?
        get() = inputHints.idleHint
        set(value) {
            inputHints.idleHint = value
        }

    var voiceSettings: VoiceSettings? = null
    var voiceEnabled: Boolean
        get() = voiceSettings?.voiceSupport?.speechRecognition ?: false
        set(value) {
            // While voiceSettings is null the assignment is skipped, so voiceEnabled still reads
            // false after being set to true.
            voiceSettings?.voiceSupport = if (value) VoiceSupport.SpeechRecognition else VoiceSupport.None
        }

    var typingMonitoringEnabled: Boolean = false
    var uploadEnabled: Boolean = false

    var onSendInput: ((input: RawText) -> Unit)? = null
    var onSend: ((input: CharSequence) -> Unit)? = null

    class InputHints {

        var idleHint: String? = null
        var readoutHint: String? = null
        var speechHint: String? = null

    }

    override fun toString(): String = stringFields()

}
