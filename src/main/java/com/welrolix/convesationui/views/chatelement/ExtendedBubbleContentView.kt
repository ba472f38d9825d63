/*
 * A chat bubble view that inflates an extra layout into the bubble and fills the read-more and
 * styling callbacks for it. That layout holds a read-more control and an options container. Every
 * member except the constructors reads the lateinit extrasBinding, so none may run before
 * inflateExtras, or the access throws. Outside customisation reaches the view through
 * updateReadmore. It hands this view and the model to a provider's customize callback, which can
 * then call the setters below.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import app.ui.viewbinding.UnifiedBubbleExtraBinding
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.providers.ReadmoreConfigProvider
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

open class ExtendedBubbleContentView @JvmOverloads constructor(context: Context, bottomStatusBar: Boolean = true, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        ChatBubbleView(context, bottomStatusBar, attrs, defStyleAttr), ExtendedBubbleContentAdapter, ReadmoreAdapter {

    /**
     * Mirrors the primary constructor with bottomStatusBar fixed to true.
     */
    private constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, true, attrs, defStyleAttr)

    lateinit var extrasBinding: UnifiedBubbleExtraBinding

    /**
     * Null when the inflated options root is not a ViewGroup, which makes the holder skip building
     * options.
     */
    override val optionsContainer: ViewGroup?
        get() = extrasBinding.ceBubbleInternalOptions.root as? ViewGroup

    override fun inflateExtras() {
        // The extras are attached straight into bubbleView, so they sit inside the bubble itself.
        extrasBinding = UnifiedBubbleExtraBinding.inflate(LayoutInflater.from(context), bubbleView, true)
    }

    override fun setReadmoreStyle(styleConfig: TextStyleConfig) {
        extrasBinding.ceBubbleReadmoreText.setStyleConfig(styleConfig)
    }

    override fun enableReadmore(visible: Boolean, onPressed: (()->Unit)?){
        extrasBinding.ceBubbleReadmoreContainer.visibility(visible)
        // Each call replaces the listener. A tap fires onPressed only if this call passed visible
        // as true and a non-null callback. After the callback, the tapped text drops accessibility
        // focus.
        extrasBinding.ceBubbleReadmoreText.setOnClickListener { view ->
            onPressed?.also { if (visible) it.invoke().also { _ -> view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null) }  }
        }
    }

    override fun setReadmoreDrawable(
        leftDrawable: Drawable?,
        topDrawable: Drawable?,
        rightDrawable: Drawable?,
        bottomDrawable: Drawable?
    ) {
        extrasBinding.ceBubbleReadmoreText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
    }

    override fun setReadmoreBackground(background: Drawable?) {
        extrasBinding.ceBubbleReadmoreContainer.background = background
    }

    override fun setReadmoreDrawablePadding(padding: Int) {
        // The padding goes through toPx before use, as the margins do below.
        extrasBinding.ceBubbleReadmoreText.compoundDrawablePadding = toPx(padding)
    }

    override fun setReadmoreImageOnly() {
        extrasBinding.ceBubbleReadmoreText.also {
            // The text is cleared only when at least one compound drawable is set, so the control
            // never ends up empty.
            if (it.compoundDrawables.any { drawable -> drawable != null })
                it.text = ""
        }
    }

    /**
     * Does nothing when the text's layout params are not MarginLayoutParams.
     */
    override fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (extrasBinding.ceBubbleReadmoreText.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    override fun setTextBackground(background: Drawable?) {
        // Applies to the main text through chatTextAdapter, not to the read-more views, and does
        // nothing when that adapter is null.
        chatTextAdapter?.textBackground = background
    }

    override fun updateReadmore(uiConfigurations: ReadmoreConfigProvider?, model: IncomingElementModel?) {
        uiConfigurations?.customize?.invoke(this, model)
    }

    /**
     * Takes effect only when the text's params are FrameLayout.LayoutParams; the value is used as
     * a gravity.
     */
    override fun alignReadmore(alignment: Int) {
        (extrasBinding.ceBubbleReadmoreText.layoutParams as? FrameLayout.LayoutParams)?.gravity = alignment
    }

}
