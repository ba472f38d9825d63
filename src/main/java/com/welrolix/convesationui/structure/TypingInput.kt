/*
 * Models a user-typing notification as a ChatAction named "userTyping", built from an input method
 * or from a source string.
 */
package com.welrolix.convesationui.structure

import app.chat.action.ChatAction
import com.welrolix.nanoengine.model.conversation.statement.InputMethod

/**
 * Statuses 0 (InputInProgress) and 2 (SourceChanged) pass true to ChatAction; 1 (InputStopped) or
 * any other value passes false.
 */
open class TypingInput(val input: InputMethod = InputMethod.None,
                                val status :Int) : ChatAction("userTyping",status==InputInProgress || status== SourceChanged)  {

    constructor(source: String, status: Int) : this(toInputMethod(source), status)

    val source get() = input.toInputSource()

    companion object {

        const val InputInProgress = 0
        const val InputStopped = 1
        const val SourceChanged = 2

        // An empty source means manual typing; any unrecognised string maps to None.
        private fun toInputMethod(source: String): InputMethod = when(source) {
            "BotAutoComplete" -> InputMethod.Autocomplete
            "" -> InputMethod.ManuallyTyped
            "ConversationVoice" -> InputMethod.Voice
            else -> InputMethod.None
        }

    }
}
