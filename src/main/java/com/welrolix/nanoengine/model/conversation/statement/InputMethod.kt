/*
 * Wraps an integer input-method code as an inline value and maps it to source, tracking and name
 * strings. The plus operator merges a later method into the current one.
 */
package com.welrolix.nanoengine.model.conversation.statement

@JvmInline
value class InputMethod(val type: Int) {
    companion object {
        val None = InputMethod(0)
        val ManuallyTyped = InputMethod(0x21)
        val Voice = InputMethod(0x22)
        val Autocomplete = InputMethod(0x33)
    }

    /**
     * Returns the update unless this is not None and the update is ManuallyTyped; then it ORs the
     * codes. For example, Voice + ManuallyTyped gives 0x23.
     */
    operator fun plus(updatedMethod: InputMethod): InputMethod {
        return if (this == None || updatedMethod != ManuallyTyped) {
            updatedMethod
        } else InputMethod(updatedMethod.type or type)
    }

    fun sameAs(other: Any?): Boolean {
        val method = other as? InputMethod
        return method != null && type == method.type
    }

    fun toInputSource(): String {
        return when (this) {
            ManuallyTyped -> {
                ""
            }

            Voice -> {
                "ConversationVoice"
            }

            Autocomplete -> {
                "BotAutoComplete"
            }

            else -> {
                ""
            }
        }
    }

    fun getTrackingForm(): String {
        return if (type == Voice.type) "voice" else if (type == Autocomplete.type) "auto-complete" else "typed message"
    }

    /**
     * Tests the Voice bits, so 0x23 still gives ConversationVoice here, while toInputSource
     * returns the empty string for it.
     */
    fun getName(): String {
        return if (this == Autocomplete) "BotAutoComplete"
        else if (type and Voice.type == Voice.type) "ConversationVoice" else ""
    }
}
