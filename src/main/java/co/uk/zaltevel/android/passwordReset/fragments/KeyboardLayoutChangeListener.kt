package co.uk.zaltevel.android.passwordReset.fragments

import android.view.View

/**
 * Shared stateless listener of the reset steps: when a step's view gets shorter (the keyboard
 * opens), it scrolls by the height lost, so the focused field stays in sight.
 */
internal object KeyboardLayoutChangeListener : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        changedView: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val lastHeight = oldBottom - oldTop
        val currentHeight = bottom - top
        if (currentHeight < lastHeight) {
            changedView.post { changedView.scrollBy(0, lastHeight - currentHeight) }
        }
    }
}
