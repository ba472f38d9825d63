package co.uk.zaltevel.android.passwordReset.fragments

import android.view.View

/**
 * The layout listener of the VRM step: the same keyboard scrolling as the other reset steps.
 */
internal object LayoutChangeListeners {

    val listener: View.OnLayoutChangeListener = KeyboardLayoutChangeListener
}
