/*
 * A FrameLayout hosting one horizontally centred TextView and exposing it through
 * ElementContentAdapter. Text, link colour and alignment go to the inner view, while padding and
 * background apply to the frame. time always reads 0 and ignores writes.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.welrolix.convesationui.structure.ElementContentAdapter

class ContentTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr), ElementContentAdapter {

    /**
     * The text appearance comes from the style attribute of the inflation attributes, or 0 when
     * the view is built from code without attributes.
     */
    private val textView: TextView = TextView(context).also {

        if (it.layoutParams == null) {
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            it.layoutParams = layoutParams
        }
        TextViewCompat.setTextAppearance(it, attrs?.styleAttribute ?: 0)
        addView(it)
    }

    override var time: Long
        get() = 0L
        set(_) {}

    override var text: CharSequence?
        get() = textView.text
        set(value) {
            // The SPANNABLE buffer keeps the text mutable as spans, so spans in the supplied value
            // stay attached.
            textView.setText(value, TextView.BufferType.SPANNABLE)
        }

    override fun setPadding(startPadding: Int, topPadding: Int, endPadding: Int, bottomPadding: Int) {
        // Calls FrameLayout's padding explicitly, so the padding insets the inner text view within
        // the frame.
        super<FrameLayout>.setPadding(startPadding,topPadding,endPadding,bottomPadding)
    }

    override fun setLinkTextColor(color: Int) {
        textView.setLinkTextColor(color)
    }

    /**
     * The alignment is applied as a Gravity value on the inner view, not as View text alignment.
     */
    override fun setTextAlignment(alignment: Int) {
        textView.gravity = alignment
    }

    /**
     * The background belongs to the frame, so it spans the padding area around the text.
     */
    override var textBackground: Drawable?
        get() = background
        set(value) {setBackground(value)}
}
