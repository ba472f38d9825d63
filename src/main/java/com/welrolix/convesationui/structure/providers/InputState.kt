/*
 * Maps each input mode to EditorInfo IME options and carries a hint and an autocomplete flag.
 * Those two are mutable on the shared enum constants, so update changes them for every user.
 * Speech and Readout are active modes, and getPassiveState turns them into Idle.
 */
package com.welrolix.convesationui.structure.providers

import android.view.inputmethod.EditorInfo

enum class InputState constructor(val imeOptions: Int, var inputHint: String? = null, var autocompleteEnabled: Boolean = false) {
    None(EditorInfo.IME_ACTION_NONE),
    Send(EditorInfo.IME_ACTION_SEND),
    Idle(EditorInfo.IME_FLAG_NO_ENTER_ACTION or EditorInfo.IME_ACTION_NONE),
    Speech(EditorInfo.IME_ACTION_UNSPECIFIED),
    Readout(EditorInfo.IME_ACTION_NONE);

    fun update(inputHint: String?, autocompleteEnabled: Boolean) {
        this.inputHint = inputHint
        this.autocompleteEnabled = autocompleteEnabled
    }

    companion object {

        fun getPassiveState(state: InputState): InputState {
            return when (state) {
                Speech, Readout -> Idle
                else -> state
            }
        }

        fun isPassiveState(state: InputState) = (state == None || state == Idle  || state == Send)

    }
}
