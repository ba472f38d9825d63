/*
 * Clickable ViewGroup that drives speech recognition and mirrors the recognized text into a
 * TextView. It builds a recognizer backed by SpeechToText and registers itself as both speech
 * listener and action view, so the recognizer's callbacks arrive in this class. Most callbacks are
 * forwarded to an optional innerListener, and partial and final results are also written to the
 * output TextView. That TextView comes either from bindOutputView or from the textView layout
 * attribute, which is resolved when the view is attached. release disables the view and drops the
 * recognizer, the listeners and the TextView.
 */
package app.speech.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.speech.R
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.accessibility.voice.recognizer.SpeechToText
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.searchForView

open class SpeechInputView(context: Context, attributes: AttributeSet?) : ViewGroup(context, attributes), SpeechedTextListener {

    /**
     * Built once for each view; the builder passes this view as the listener, so the overrides
     * below receive the recognizer's events.
     */
    protected val voiceRecognition: com.welrolix.accessibility.voice.SpeechInputView = com.welrolix.accessibility.voice.SpeechInputView.create(context) {

        speechAdminister {  SpeechToText(context)}
        speechListener { this@SpeechInputView }
        bindActionView { this@SpeechInputView }
    }

    /**
     * Returns the listener last passed to setOnClickListener, since View keeps its own copy
     * without a public getter.
     */
    val onClickListener: OnClickListener?
        get() = myClickListener


    protected var innerListener: SpeechedTextListener? = null
    private var textView:TextView? = null

    /**
     * View.NO_ID (-1) means no TextView should be looked up on attach, either because there are no
     * attributes or because the attribute is missing.
     */
    private var textId = -1
    private var myClickListener: OnClickListener? = null

    init {
        attributes?.let {
            context.obtainStyledAttributes(it, R.styleable.SpeecherView, 0, 0).apply {
                try {
                    try {
                        textId = getResourceId(R.styleable.SpeecherView_textView, View.NO_ID)
                    } catch  (e:Exception) {
                        textView = null;
                    }

                } finally {
                    // Recycling in finally returns the TypedArray even if reading the attribute
                    // throws.
                    recycle()
                }
            }
        }

        // Clickable but not focusable, so a tap fires the click listener without the view taking
        // focus.
        isClickable = true
        isFocusable = false
        isFocusableInTouchMode = false
    }

    fun bindOutputView(textView: TextView) {
        this.textView = textView;
    }

    fun cancelSpeech() {
        voiceRecognition.speechAdminister?.cancel()
        // This is the only path that tells innerListener about a cancel, because the onCancel
        // override does not forward it.
        innerListener?.onCancel()
    }

    open fun registerListener(listener: SpeechedTextListener?) {
        innerListener = listener
    }

    fun release() {
        isEnabled = false
        voiceRecognition.release()
        innerListener = null
        myClickListener = null
        textView = null
    }

    fun stop() {
        voiceRecognition.speechAdminister?.stop()
    }

    /**
     * Keeps its own reference so the onClickListener getter can return it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        myClickListener = listener
    }

    override fun onActive() {
        innerListener?.onActive()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The lookup waits until attach because there is no parent during construction; when an id
        // is set, it replaces any view given to bindOutputView, with null if no TextView matches.
        if (textId != View.NO_ID) {
            textView = parent.let { it as ViewGroup}.searchForView(textId) as? TextView;
        }
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onError(error: SdkError) {
        innerListener?.onError(error)
    }

    override fun onIdle() {
        super.onIdle()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // No childs to layout
    }

    override fun onPartialResults(text: String) {
        innerListener?.onPartialResults(text)
        // Each partial result replaces the shown text, and onResults later overwrites it with the
        // final text.
        textView?.setText(text)
    }

    override fun onPrepared() {
        innerListener?.onPrepared()
    }

    override fun onReady() {
        super.onReady()
    }

    override fun onResults(text: String) {
        innerListener?.onResults(text)
        textView?.setText(text)
    }

    override fun onStart() {
        innerListener?.onStart()
    }

    override fun onStop() {
        innerListener?.onStop()
    }

}
