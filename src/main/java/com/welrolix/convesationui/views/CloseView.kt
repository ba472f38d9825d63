/*
 * A text view styled from a CloseButtonConfig. Assigning uiConfig applies position, margins,
 * padding, compound drawable and text in that order, skipping null parts. Position and margins
 * edit the existing layout params in place, so they change nothing until the view has FrameLayout
 * or margin layout params.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.structure.placeDrawable

class CloseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Assigning null keeps whatever appearance was applied before.
     */
    var uiConfig: CloseButtonConfig? = null
        set(value) {
            field = value
            updateUI(value)
        }

    private fun setAlignment(alignment: Int) {

        // No-op when the layout params are null or not FrameLayout params.
        layoutParams.takeIf { it is FrameLayout.LayoutParams }?.let { it as FrameLayout.LayoutParams }?.run {
            gravity = alignment
        }
    }

    /**
     * Does nothing without a drawable. It sets the bounds to the drawable's intrinsic size so it
     * draws at its natural size. A missing location is passed as 0.
     */
    private fun setDrawable(drawableConfig: DrawableConfig) {

        drawableConfig.takeIf { it.drawable != null }?.let { config ->

            config.compoundDrawablesPadding?.let {
                compoundDrawablePadding = it.toInt()
            }

            config.drawable?.apply {
                setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
            }

            placeDrawable(config.drawable, config.drawableLocation ?: 0)
        }
    }

    private fun updateUI(uiConfig: CloseButtonConfig?) {

        uiConfig?.let {

            // The position value is truncated to Int and used as the FrameLayout gravity.
            it.position?.let { position ->
                setAlignment(position.toInt())
            }

            // The array is read as left, top, right, bottom and must have at least four entries,
            // otherwise indexing throws.
            it.margin?.let { margin ->
                setMargins(margin[0], margin[1], margin[2], margin[3])
            }

            // Same four-entry rule and order as the margin array.
            it.padding?.let { padding ->
                setPadding(padding[0], padding[1], padding[2], padding[3])
            }

            it.drawable?.let { drawable ->
                setDrawable(drawable)
            }

            it.closeText?.let { text ->
                this.text = text
            }
        }
    }

    /**
     * Silently ignored when the layout params are null or lack margins.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        
        layoutParams.takeIf { it is ViewGroup.MarginLayoutParams }?.let {
            (it as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
        }
    }
}
