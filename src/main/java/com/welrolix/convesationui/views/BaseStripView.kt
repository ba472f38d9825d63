/*
 * Wraps a subclass-supplied ViewGroup, held in stripContainer, behind the PortableCmpAdapter
 * contract, so visibility, background, padding, margins and gravity all act on that one container.
 * The listener is only stored here, for subclasses to fire. Gravity and margins reach the
 * container only when its layout params are FrameLayout.LayoutParams; with any other params those
 * calls are silently dropped.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

abstract class BaseStripView<Container: ViewGroup, DATA>(): PortableCmpAdapter<DATA> {

    companion object {
        const val TAG = "StripView"

        private inline fun <reified Container : Any> instance(): Container = Container::class.java.newInstance()
    }

    var eventListener: ((ComponentEvent)-> Unit)? = null

    /**
     * The subclass must assign this before any adapter method runs, because every override here
     * reads it and an unassigned lateinit throws on access.
     */
    open lateinit var stripContainer: Container

    override fun enable(enable: Boolean) {
        stripContainer.visibility(enable)
    }

    override fun getView(): View = stripContainer

    override fun setListener(listener: ((ComponentEvent)-> Unit)?) {
        eventListener = listener
    }

    override fun setBackground(background: Drawable?) {
        stripContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {

        stripContainer.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))

    }

    override fun layoutGravity(gravity: Int) {

        (stripContainer.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {

        (stripContainer.layoutParams as? FrameLayout.LayoutParams)?.apply {

            rightMargin = toPx(right)
            bottomMargin = toPx(bottom)
            leftMargin = toPx(left)
            topMargin = toPx(top)
        }
    }

    override fun clear() {}

    override fun pause() {}
}
