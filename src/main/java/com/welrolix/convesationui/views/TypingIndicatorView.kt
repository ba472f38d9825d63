/*
 * Implements TypingUIAdapter around a single non-clickable text view that shows typing text beside
 * an optional compound drawable. The view starts hidden, and each enable call both toggles its
 * visibility and starts or stops the animation of its first compound drawable. The three
 * setDrawable overloads funnel into the DrawableConfig one, which applies padding, sizes the
 * drawable and places it. Its wrap-content params are plain ViewGroup.LayoutParams, so gravity and
 * margin calls take effect only once the params are replaced by a parent's subtype.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.resources.ResourceIds
import com.welrolix.convesationui.structure.animate
import com.welrolix.convesationui.structure.placeDrawable
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class TypingIndicatorView(context: Context) : TypingUIAdapter {

    private var typingView: androidx.appcompat.widget.AppCompatTextView? = androidx.appcompat.widget.AppCompatTextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        isClickable = false
        contentDescription = context.getString(ResourceIds.agent_typing_cd)
    }

    override var positionInChat: Int = 2

    init {
        // Hides the view and stops any drawable animation before the view is first shown.
        enable(false)
    }

    override fun getView(): View? = typingView

    override fun setText(text: String) {
        typingView?.apply {
            setText(text)
            (if (text.isEmpty()) null else text)?.apply {
                contentDescription = text
            }
        }
    }

    override fun setTextStyle(styleConfig: TextStyleConfig) {
        typingView?.setStyleConfig(styleConfig)
    }

    override fun layoutGravity(gravity: Int) {
        typingView?.apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = gravity
                // Returns here so the LinearLayout branch is not tried; params of any other type
                // are left untouched.
                return
            }
            (layoutParams as? LinearLayout.LayoutParams)?.gravity = gravity
        }
    }

    override fun gravity(gravity: Int) {
        typingView?.gravity = gravity
    }

    private fun animateView(visibility: Boolean) {
        (typingView?.compoundDrawables?.toList()?.takeIf { it.isNotEmpty() }
            ?.firstOrNull())?.let { animate(it, visibility) }
    }

    override fun enable(enable: Boolean) {
        typingView?.visibility(enable, View.INVISIBLE)
        animateView(enable)
    }

    override fun setDrawable(drawableRes: Int, compoundDrawablePadding: Int) {
        typingView?.let {
            setDrawable(ContextCompat.getDrawable(it.context, drawableRes), compoundDrawablePadding)
        }
    }

    override fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int) {
        setDrawable(DrawableConfig().apply {
            this.drawable = drawable
            this.compoundDrawablesPadding = compoundDrawablePadding
            this.drawableLocation = 0
        }
        )
    }

    override fun setDrawable(drawableConfig: DrawableConfig) {
        // A null drawable ends the call at once, so the padding is not applied either.
        drawableConfig.drawable?.apply {
            drawableConfig.compoundDrawablesPadding?.let { padding ->
                typingView?.compoundDrawablePadding = padding
            }
            // The bounds match the drawable's intrinsic size, so a 24 by 24 icon gets (0, 0, 24,
            // 24).
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            typingView?.placeDrawable(this, drawableConfig.drawableLocation
                ?: 0)
        }
    }

    override fun setBackground(background: Drawable?) {
        typingView?.background = background
    }

    var drawable: Drawable? = null

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (typingView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {

            rightMargin = toPx(right)
            bottomMargin = toPx(bottom)
            leftMargin = toPx(left)
            topMargin = toPx(top)
        }
    }
}
