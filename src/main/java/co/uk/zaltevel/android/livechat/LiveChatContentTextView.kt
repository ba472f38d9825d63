/*
 * Chat message view that wraps a single `AppCompatTextView` in a `FrameLayout` and passes it the
 * text, background, link colour, movement method and gravity. The status, timestamp, style and
 * margin members of the adapter are empty, so any settings sent through them have no effect.
 * `time` is stored but never shown.
 */
package co.uk.zaltevel.android.livechat

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

class LiveChatContentTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0), ElementContentAdapter {

    /**
     * Built with the same attributes as the frame, so attributes set in XML reach both the frame
     * and the inner text.
     */
    private val textView: AppCompatTextView = AppCompatTextView(context, attrs, 0)

    init {
        // When the text view has no layout params yet, it gets wrap-content params centred
        // horizontally, so a short message sits in the middle of the frame instead of at its left
        // edge.
        if (textView.layoutParams == null) {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = layoutParams
        }
        this.addView(textView)
    }

    override var text: CharSequence?
        get() = textView.text
        set(text) {
            textView.text = text
        }

    override var textBackground: Drawable?
        get() = textView.background
        set(drawable) {
            textView.background = drawable
        }

    override var time: Long = 0
    override fun clear() {}
    override fun enableStatus(enable: Boolean) {}

    override fun enableStatusbar(enable: Boolean) {}

    override fun enableTimestamp(enable: Boolean) {}

    override fun setDefaultStyle(defaultTextStyle: TextStyleConfig, defaultTimestampStyle: TimestampStyle) {}
    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {}
    override fun setLinkTextColor(color: Int) { textView.setLinkTextColor(color) }
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {}
    override fun setMovementMethod(movement: MovementMethod?) {
        textView.movementMethod = movement
    }
    /**
     * The qualified super call uses the frame's own padding, so the padding insets the whole text
     * view inside the frame and is not applied to the text.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super<FrameLayout>.setPadding(left, top, right, bottom)
    }
    override fun setStatus(status: Int, statusText: String?) {}

    override fun setStatusIconConfig(statusIconStyle: Int) {}

    override fun setStatusIconConfig(statusIconSet: StatusIconSet?) {}

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun setStatusTextStyle(textStyle: TextStyleConfig) {}

    override fun setStatusbarAlignment(alignment: Int) {}

    override fun setStyle(textStyle: TextStyleConfig, timestampStyle: TimestampStyle) {}

    /**
     * The value is used as a `Gravity` flag on the inner text, not as a `View` text alignment
     * constant, so callers must pass values such as `Gravity.END`.
     */
    override fun setTextAlignment(alignment: Int) {
        textView.gravity = alignment
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {}
}
