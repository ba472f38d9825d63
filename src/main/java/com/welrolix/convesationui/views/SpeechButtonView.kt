/*
 * Extends SpeechButton so that input-state changes set its visibility, with state remembering the
 * last applied value so repeated calls do no extra work.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import com.welrolix.convesationui.structure.providers.InputState
import unnamed.SpeechButton

class SpeechButtonView (context: Context, attrs: AttributeSet?) : SpeechButton(context, attrs) {

    var state: InputState = InputState.None

    /**
     * Returns without change when icState equals the stored state, unless forceState is true. The
     * state is stored before the branch runs, so a forced call reapplies the same look.
     */
    fun applyState(icState: InputState, forceState: Boolean = false) {
        if (state != icState || forceState) {
            state = icState

            when (icState) {
                InputState.None -> applyNone()
                InputState.Send -> applySend()
                // Only Idle shows and enables the button. The other states hide it and
                // cancel speech.
                InputState.Idle -> applyIdle()
                else -> applyNone()
            }
        }
    }

    private fun applyIdle() {
        visibility = VISIBLE
        isEnabled = true
    }

    private fun applySend() {

        cancelSpeech()
        visibility = GONE
    }

    private fun applyNone() {

        visibility = GONE
        cancelSpeech()
    }
}
