package co.uk.zaltevel.android.livechat

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.views.u
import com.welrolix.nanoengine.model.configuration.i_2
import com.welrolix.nanoengine.model.configuration.k_2

/**
 * Wraps one AppCompatTextView for the chat UI. Only text, link colour, movement method, gravity,
 * background and time are applied; the status, timestamp, style and margin calls do nothing.
 */
class LiveChatContentTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0), ElementContentAdapter {

    /**
     * The same attrs reach both the frame and the inner text view, so XML text attributes style
     * the text view.
     */
    private val textView: AppCompatTextView = AppCompatTextView(context, attrs, 0)
    private var time: Long = 0

    init {
        // Centers the text view horizontally in the frame and lets it size to its own content.
        if (textView.layoutParams == null) {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = layoutParams
        }
        this.addView(textView)
    }

    override fun getText(): CharSequence? = textView.text

    override fun getTextBackground(): Drawable? = textView.background

    /**
     * The time is only stored for the caller; nothing here displays it.
     */
    override fun getTime(): Long = time
    override fun clear() {}
    override fun enableStatus(enable: Boolean) {}

    override fun enableStatusbar(enable: Boolean) {}

    override fun enableTimestamp(enable: Boolean) {}

    override fun setDefaultStyle(defaultTextStyle: i_2, defaultTimestampStyle: k_2) {}
    override fun setDefaultTimestampStyle(defaultTimestampStyle: k_2) {}
    override fun setLinkTextColor(color: Int) { textView.setLinkTextColor(color) }
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {}
    override fun setMovementMethod(movement: MovementMethod?) {
        textView.movementMethod = movement
    }
    /**
     * Padding is applied to the frame, not the text view, so it spaces the whole element.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
    }
    override fun setStatus(status: Int, statusText: String?) {}

    override fun setStatusIconConfig(statusIconStyle: Int) {}

    override fun setStatusIconConfig(statusIconSet: u?) {}

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun setStatusTextStyle(textStyle: i_2) {}

    override fun setStatusbarAlignment(alignment: Int) {}

    override fun setStyle(textStyle: i_2, timestampStyle: k_2) {}

    override fun setText(text: CharSequence?) {
        textView.text = text
    }

    /**
     * The alignment value is used directly as Gravity flags on the text view.
     */
    override fun setTextAlignment(alignment: Int) {
        textView.gravity = alignment
    }

    override fun setTextBackground(drawable: Drawable?) {
        textView.background = drawable
    }

    override fun setTime(time: Long) {
        this.time = time
    }

    override fun setTimestampStyle(timestampStyle: k_2) {}
}
