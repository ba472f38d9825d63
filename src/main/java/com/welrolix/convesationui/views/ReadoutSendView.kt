/*
 * Extends the send bar with a hidden keyboard image, a voice button whose click action and image
 * switch among mic, hold and speaker states, and a countdown that sends recognized speech on its
 * own. Assigning voiceSupport picks a state handler, and the bar's idle, speech, readout and
 * readout-end callbacks forward to it. The handler applies states cached in speecherStates, which
 * prepareListeners and setUIConfig fill; until one of them has created a state, the handler does
 * nothing for it. Recognition events pass through InnerSpeecherListener to an optional outer
 * listener, and each final result restarts the hold countdown.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.resources.FileIconResources
import app.core.resources.Styleable
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.structure.animate
import com.welrolix.convesationui.structure.providers.InputBarUIProvider
import com.welrolix.convesationui.structure.providers.InputState
import com.welrolix.convesationui.structure.providers.ReadoutInputControllersHandler
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.getMillisec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadoutSendView @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            SendView(context, attrs, defStyle),
            ReadoutInputControllersHandler {


    private val innerSpeecherListener: InnerSpeecherListener = InnerSpeecherListener()
    // Stays null until voiceSupport is assigned, because a property initializer does not run its
    // setter; until then the state callbacks only reach the base class.
    private var internalStateHandler: VoiceStateHandler? = null

    internal var keyboardView: ImageView? = null

    override var voiceSupport: VoiceSupport = VoiceSupport.HandsFree
        set(value) {
            field = value
            // HandsFree gets the handler that clicks the mic again after a readout; every other
            // mode returns to Idle instead.
            internalStateHandler =
                when (value){
                    VoiceSupport.HandsFree -> ReadoutVoiceStateHandler()
                    else -> DefaultVoiceStateHandler()
            }
        }

    init {
        // The keyboard image, added with weight 1, gets half of the weighted space.
        weightSum = 2f
    }

    // Every mode except SpeechRecognition is accepted.
    override fun canSupport(voiceSupport: VoiceSupport) = voiceSupport != VoiceSupport.SpeechRecognition

    override var endSpeechSilenceTimeout: Int
        get() = (innerSpeecherListener.holdTime / 1000).toInt()
        set(value) {
            innerSpeecherListener.holdTime = getMillisec(value)
        }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (!selected) hideKeyboard()
    }

    override fun initSpeecherView(styleableAttrs: AttributeSet?) {
        initKeyboardView(styleableAttrs)
        super.initSpeecherView(styleableAttrs)
    }

    override fun prepareListeners(speecher: SpeechButtonView) {

        // getVoiceState creates the state if it is missing, so this works before or after
        // setUIConfig has set the images.
        getVoiceState(speakerState).onClick = VoiceStopListener()

        val micVoiceState = getVoiceState(micState)
        // Wraps the button's existing listener, so a mic tap still runs it and also asks for any
        // readout to stop.
        micVoiceState.onClick = MicClickListener(speecher.onClickListener)

        // Without this, recognition results never reach the auto-send countdown or the outer
        // listener.
        speecher.registerListener(innerSpeecherListener)
    }

    override fun onIdle() {
        internalStateHandler?.onIdle()
        super.onIdle()
    }

    override fun onSpeech() {
        internalStateHandler?.onSpeech()
        super.onSpeech()
    }

    override fun onReadout() {
        internalStateHandler?.onReadout()
        super.onReadout()
    }

    override fun pause() {
        // Dropped first so a pending countdown cannot send text after the bar is paused.
        innerSpeecherListener.cancelAutoSendTimeout()

        if (state == InputState.Readout)
            notify("readout_stop_request")

        super.pause()
    }

    override fun onReadoutEnd() {
        // Only the handler reacts here: the default one switches to Idle, and the hands-free one
        // clicks the mic again.
        internalStateHandler?.onReadoutEnd()
    }

    override fun clear() {
        super<SendView>.clear()

        innerSpeecherListener.clear()
        keyboardView = null
        // After this, getVoiceState builds fresh states that have no click action or image until
        // prepareListeners and setUIConfig run again.
        speecherStates.clear()
    }

    override fun onNone() {
        hideKeyboard()
        super.onNone()
    }

    override fun onSend() {
        hideKeyboard()
        super.onSend()
    }

    override fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?) {
        innerSpeecherListener.speechListener = speechedTextListener
    }

    override fun setSendClickListener(clickListener: OnClickListener?) {
        // The wrapper is installed even when clickListener is null, so a send by hand always
        // cancels a pending auto-send.
        super.setSendClickListener(OnClickListener { view ->
            innerSpeecherListener.cancelAutoSendTimeout()
            clickListener?.onClick(view)
        })
    }

    override fun setUIConfig(config: InputBarUIProvider) {
        super.setUIConfig(config)

        keyboardView?.setImageDrawable(config.keyboardImage)

        // These only update the cached states; the button shows the new image the next time
        // applyVoiceState switches to that state.
        getVoiceState(speakerState).drawable = config.speecherUIConfig.speakerImage
        getVoiceState(holdState).drawable = config.speecherUIConfig.holdImage
        getVoiceState(micState).drawable = config.speecherUIConfig.micImage
    }

    private fun hideKeyboard(){
        keyboardView?.visibility = View.GONE
    }

    private fun initKeyboardView(attrs: AttributeSet?){

        val keyboardView = ImageView(context, attrs)

        attrs?.let {
            val attributes = keyboardView.context.obtainStyledAttributes(it, Styleable.SendView, 0, 0)

            if (attributes != null) {

                // Falls back to FileIconResources.keyboard when the attribute is not set.
                val image = attributes.getResourceId(
                    Styleable.SendView_keyboardDrawable,
                    FileIconResources.keyboard
                )

                if (image > -1) {
                    keyboardView.setImageDrawable(
                        ContextCompat.getDrawable(
                            keyboardView.context,
                            image
                        )
                    )
                }

                // The TypedArray has to be recycled once its values have been read.
                attributes.recycle()
            }
        }

        // A width of 0 with weight 1 lets the layout weight decide the width.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1f
        }

        keyboardView.layoutParams = params
        // Starts hidden, and nothing in this class makes it visible.
        keyboardView.visibility = View.GONE

        // Index 0 places it before the children the base class adds.
        addView(keyboardView, 0)

        this.keyboardView = keyboardView
    }

    private var speecherStates: MutableMap<String, VoiceState> = mutableMapOf()

    // Creates each state on first request and caches it, so a click action and an image set at
    // different times land on the same object.
    private fun getVoiceState(key: String) = speecherStates[key] ?: VoiceState(key).let { speecherStates[key] = it; it }

    private fun applyVoiceState(state: VoiceState) {

        // The tag holds the name of the state last applied, so applying the same state again
        // changes nothing, not even a drawable that has changed since.
        if (speecherView?.tag != state.name) {

            speecherView?.let {
                it.setOnClickListener(state.onClick)
                it.setImageDrawable(state.drawable)

                it.tag = state.name
            }
        }
    }

    // Nothing is sent when there is no noticeDispatcher.
    private fun notify(notification: String) =
        noticeDispatcher?.notify(NotificationEvent(notification))

    // Every callback defaults to doing nothing.
    interface VoiceStateHandler{
        fun onIdle(){}
        fun onHold(){}
        fun onSpeech(){}
        fun onReadout(){}
        fun onReadoutEnd(){}
    }

    private open inner class DefaultVoiceStateHandler: VoiceStateHandler{

        override fun onIdle() {

            // Safe calls skip the change when prepareListeners or setUIConfig has not yet created
            // the state.
            speecherStates[micState]?.apply {
                applyVoiceState(this)
            }
        }

        override fun onHold() {

            speecherStates[holdState]?.apply {
                applyVoiceState(this)

                speecherView?.apply {
                    // Posting delays the animation until the hold image set just above is in place
                    // on the button.
                    post {
                        animate(drawable, true)
                    }
                }
            }
        }

        /**
         * The button keeps its current image while speech is going on.
         */
        override fun onSpeech() {}

        override fun onReadout() {

            speecherStates[speakerState]?.apply {
                applyVoiceState(this)
            }
        }

        override fun onReadoutEnd() {
            changeState(InputState.Idle)
        }
    }

    private inner class ReadoutVoiceStateHandler: DefaultVoiceStateHandler() {

        override fun onReadoutEnd() {

            // A readout end that arrives after the bar has left Readout is ignored, so listening
            // does not restart.
            if (state == InputState.Readout) {
                // switch the speecher back to the mic state once the readout has ended
                this@ReadoutSendView.onIdle()

                // Runs the button's current click action, which after onIdle is the mic one, as if
                // the user had tapped it.
                speecherView?.callOnClick()
            }
        }
    }

    // The click action and image are mutable because prepareListeners and setUIConfig each fill
    // them in separately.
    private class VoiceState(val name: String, var onClick: OnClickListener? = null, var drawable: Drawable? = null)

    protected inner class MicClickListener(innerListener: OnClickListener?): ToggleClickListener(innerListener){

        override fun onClick(view: View) {
            // The wrapped listener runs first, then the readout stop request is sent.
            super.onClick(view)

            notify("readout_stop_request")
        }
    }

    inner class VoiceStopListener: OnClickListener{
        override fun onClick(view: View) {
            notify("voice_stop_request")
            // Moving to Idle lets the handler put the mic state back on the button.
            changeState(InputState.Idle)
        }
    }

    inner class InnerSpeecherListener : SpeechedTextListener {

        var speechListener: SpeechedTextListener? = null
        var holdTime: Long = getMillisec(3)
        /**
         * Runs on the main thread when the countdown ends: it enters speech, clicks altSend and
         * switches the button to the hold state.
         */
        var onTime: () -> Unit = {

            onSpeech()
            altSend.callOnClick()
            internalStateHandler?.onHold()
        }

        private var timeoutJob: Job? = null

        override fun onActive() {
            speechListener?.onActive()
        }

        override fun onIdle() {
            hideKeyboard()
            // A recognizer that goes idle leaves no pending auto-send behind.
            cancelAutoSendTimeout()

            speechListener?.onIdle()
        }

        override fun onReady() {
            speechListener?.onReady()
        }

        override fun onStart() {
            speechListener?.onStart()
        }

        override fun onResults(text: String) {

            // Results that arrive outside Speech or Send neither start the countdown nor reach the
            // outer listener.
            if (state != InputState.Speech && state != InputState.Send)
                return

            // Each final result restarts the countdown; with a 3 s hold and results at 0 s and 2
            // s, the send happens at 5 s.
            setAutoSendTimeout()
            speechListener?.onResults(text)
        }

        override fun onPartialResults(text: String) {

            if (state != InputState.Speech && state != InputState.Send)
                return

            speechListener?.onPartialResults(text)
        }

        override fun onStop() {
            speechListener?.onStop()
        }

        override fun onCancel() {
            speechListener?.onCancel()
        }

        override fun onPrepared() {
            speechListener?.onPrepared()
        }

        override fun onError(error: SdkError) {
            cancelAutoSendTimeout()
            speechListener?.onError(error)
        }

        // after the hold time passes without new results, the recognized text is sent
        private fun setAutoSendTimeout() {

           cancelAutoSendTimeout()

            // The job is not tied to the view, so it ends only when the delay runs out or
            // cancelAutoSendTimeout is called.
            timeoutJob = GlobalScope.launch (Dispatchers.Default){

                delay(holdTime)

                // onTime works with views, so it is moved onto the main dispatcher.
                withContext(Dispatchers.Main){
                    onTime()
                }
            }
        }

        fun cancelAutoSendTimeout() {

            timeoutJob?.let {

                if (it.isActive)
                    it.cancel()
            }
        }

        fun clear() {

            cancelAutoSendTimeout()

            speechListener = null
            timeoutJob = null
        }

    }

    companion object{
        /**
         * These serve as keys in speecherStates and as the tag values that applyVoiceState
         * compares.
         */
        const val holdState     = "hold"
        const val speakerState  = "speaker"
        const val micState      = "mic"
    }
}
