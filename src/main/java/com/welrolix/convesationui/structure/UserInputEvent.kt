package com.welrolix.convesationui.structure

import ag.d0_2
import androidx.annotation.IntDef
import com.welrolix.nanoengine.model.conversation.statement.f_2

/**
 * UserInputEvent describes the user input events: the input method in use and
 * its status - input in progress, input stopped or input source changed.
 */
class UserInputEvent(val input: f_2 = f_2.None, @InputStatus val status: Int):
    d0_2(
        "userTyping",
        (status == InputInProgress || status == SourceChanged)) {

    /**
     * Builds the input method from a source name; names not matched in toInputMethod become
     * f_2.None.
     */
    constructor(source: String, @InputStatus status: Int) : this(source.toInputMethod(), status)

    val source: String
        get() = input.toInputSource()

    companion object {
        // Only InputInProgress and SourceChanged pass true as the second superclass argument;
        // InputStopped passes false.
        const val InputInProgress = 0
        const val InputStopped = 1
        const val SourceChanged = 2

        // Maps an input source name to its input method
        private fun String.toInputMethod(): f_2 = when (this) {
            "ConversationVoice" -> f_2.Voice
            "BotAutoComplete" -> f_2.Autocomplete
            "" -> f_2.ManuallyTyped
            else -> f_2.None
        }

        // Lint uses this to limit status to these three constants.
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(InputInProgress, InputStopped, SourceChanged)
        annotation class InputStatus
    }

}
