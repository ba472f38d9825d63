/*
 * An image button that owns a SpeechInputView bound to itself and passes each recognition callback
 * unchanged to the listener registered last. The click listener is kept so it can be read back,
 * and release drops both listeners, after which callbacks reach no one.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.welrolix.accessibility.voice.SpeechInputView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.accessibility.voice.recognizer.SpeechToText
import com.welrolix.sdkcore.utils.SdkError

/**
 * The microphone button of the chat input: a click starts speech recognition (SpeechToText), and
 * the recognition events go to the registered listener.
 */
open class SpeechButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), SpeechedTextListener {

    /**
     * Built once per button with SpeechToText as the recognizer and this button as both event
     * listener and bound view, so recognition events return through the overrides below.
     */
    protected val voiceRecognition: SpeechInputView = SpeechInputView.create(context) {
        speechAdminister { SpeechToText(context) }
        speechListener { this@SpeechButton }
        bindActionView { this@SpeechButton }
    }

    val onClickListener: OnClickListener?
        get() = myClickListener

    protected var innerListener: SpeechedTextListener? = null

    private var myClickListener: OnClickListener? = null

    /**
     * Clickable but never focusable, so a tap does not move focus onto the button.
     */
    init {
        isClickable = true
        isFocusable = false
        isFocusableInTouchMode = false
    }

    /**
     * Stops the recognizer, if one is set, and tells the listener onCancel directly.
     */
    fun cancelSpeech() {
        voiceRecognition.speechAdminister?.cancel()
        innerListener?.onCancel()
    }

    open fun registerListener(listener: SpeechedTextListener?) {
        innerListener = listener
    }

    /**
     * Afterwards the button is disabled and holds no listeners.
     */
    fun release() {
        isEnabled = false
        voiceRecognition.release()
        innerListener = null
        myClickListener = null
    }

    /**
     * A copy is kept because View offers no public getter for it; onClickListener reads this copy.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        myClickListener = listener
    }

    override fun onPrepared() {
        innerListener?.onPrepared()
    }

    override fun onStart() {
        innerListener?.onStart()
    }

    override fun onActive() {
        innerListener?.onActive()
    }

    override fun onPartialResults(text: String) {
        innerListener?.onPartialResults(text)
    }

    override fun onResults(text: String) {
        innerListener?.onResults(text)
    }

    override fun onStop() {
        innerListener?.onStop()
    }

    override fun onError(error: SdkError) {
        innerListener?.onError(error)
    }
}
