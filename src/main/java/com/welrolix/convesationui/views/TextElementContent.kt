/*
 * Adapts a possibly null TextView and a StatusbarAdapter to ElementContentAdapter. Text,
 * background, padding and alignment go to the TextView, while time, status, statusbar and
 * timestamp calls are forwarded to the status bar adapter. Styling keeps two configs: the active
 * textStyle and a default first captured from the TextView itself. Every change to either config
 * passes both to setStyleConfig. When textView is null, the view operations do nothing, but status
 * bar calls still take effect.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

class TextElementContent(var textView: TextView?, private val statusbarAdapter: StatusbarAdapter) : ElementContentAdapter {

    /**
     * Assigning a value reapplies the style to the TextView at once, so setStyle needs no separate
     * apply call.
     */
    var textStyle: TextStyleConfig = TextStyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }
    private var defaultTextStyle: TextStyleConfig = TextStyleConfig.empty()

    init {
        // Snapshots the TextView's current size, color and typeface as the default style; with no
        // TextView all three are null.
        setDefaultTextStyle(TextStyleConfig(textView?.textSize?.toInt(), textView?.currentTextColor, textView?.typeface))
    }

    private fun setChatTextStyle() {

        textView?.let {
            it.setStyleConfig(textStyle, defaultTextStyle)
        }
    }

    private fun setDefaultTextStyle(value: TextStyleConfig) {
        defaultTextStyle = value
        setChatTextStyle() }

    override var time: Long
        get() = statusbarAdapter.time
        set(value) {
            statusbarAdapter.time = value
        }

    override var text: CharSequence?
        get() = textView?.text
        set(value) {
            // Stored as SPANNABLE so spans can be attached to the text buffer afterwards.
            textView?.setText(value, TextView.BufferType.SPANNABLE)
        }

    override var textBackground: Drawable?
        get() = textView?.background
        set(background) {
            textView?.background = background
        }

    override fun clear() {
        textView?.text = ""
        // Forces a new measure and layout so the view's size follows the emptied text.
        textView?.forceLayout()
        textView?.requestLayout()

        statusbarAdapter.clear()
    }

    override fun enableStatus(enable: Boolean) {
        statusbarAdapter.enableStatus(enable)
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbarAdapter.enableStatusbar(enable)
    }

    override fun enableTimestamp(enable: Boolean) {
        statusbarAdapter.enableTimestamp(enable)
    }

    override fun setDefaultStyle(defaultTextStyle: TextStyleConfig, defaultTimestampStyle: TimestampStyle) {

        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)

        // An empty config is ignored so it does not replace the defaults taken from the TextView;
        // the timestamp default is forwarded either way.
        defaultTextStyle.takeUnless { it.isEmpty }
            ?.let { setDefaultTextStyle(it) }
    }

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {
        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)
    }

    override fun setLinkTextColor(color: Int) {
        textView?.setLinkTextColor(color)
    }

    /**
     * Only takes effect when the TextView's layout params support margins; otherwise the call does
     * nothing.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (textView?.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }

    override fun setMovementMethod(movement: MovementMethod?) {
        textView?.movementMethod = movement
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        textView?.setPadding(left, top, right, bottom)
    }

    override fun setStatus(status: Int, statusText: String?) {
        statusbarAdapter.setStatus(status, statusText)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconSet?) {
        statusbarAdapter.setStatusIconConfig(statusIcon)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        statusbarAdapter.setStatusMargins(left, top, right, bottom)
    }

    override fun setStatusTextStyle(textStyle: TextStyleConfig) {
        statusbarAdapter.setStatusTextStyle(textStyle)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        statusbarAdapter.setStatusbarAlignment(alignment)
    }

    override fun setStyle(textStyle: TextStyleConfig, timestampStyle: TimestampStyle) {

        statusbarAdapter.setTimestampStyle(timestampStyle)

        // As in setDefaultStyle, an empty text style leaves the current one in place, while the
        // timestamp style always reaches the status bar.
        textStyle.takeUnless { it.isEmpty }
            ?.let { this.textStyle = it }
    }

    override fun setTextAlignment(alignment: Int) {
        textView?.gravity = alignment
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        statusbarAdapter.setTimestampStyle(timestampStyle)
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        statusbarAdapter.setStatusIconConfig(statusIconStyle)
    }

}
