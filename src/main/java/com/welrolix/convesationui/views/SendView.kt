/*
 * Builds a horizontal input-bar control that holds a send text view and, when speech recognition
 * is on, a speech button, and shows or hides them according to an InputState. Construction styles
 * the send view from XML attributes and adds it hidden. Setting voiceSupport creates or removes
 * the speech button through a property delegate, and onViewAdded wires each new button and brings
 * it to the current state. State requests pass through the optional onStateChange hook in
 * changeState; applyState then records the state and runs one on* handler. The view's selected
 * flag is set by isViewEnabled, cleared by the handlers and flipped by the speech button's click
 * wrapper.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.resources.DimenResources
import app.resources.FileIconResources
import app.resources.ResourceIds
import app.core.resources.StyleableResources
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.structure.providers.InputControllersHandler
import com.welrolix.convesationui.structure.providers.InputState
import com.welrolix.convesationui.structure.providers.InputBarUIProvider
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.DispatchContinuation
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

open class SendView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null,
                                         defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), InputControllersHandler {


    override var onStateChange:((InputState)->InputState)? = null
    override var noticeDispatcher: DispatchContinuation? = null
    open var speecherView:SpeechButtonView? = null

    /**
     * Created on first access, which happens during construction inside applySendAttributes, so
     * the send view exists before any state is applied.
     */
    val altSend by lazy (AltSendFactory(context))

    /**
     * Assigning a different config pushes it to the current speech button through the delegate; a
     * button created later reads it in initSpeecherView.
     */
    private var speecherUIConfig by SpeecherUIConfigDelegate(this, InputBarUIProvider.SpeechButtonUIConfig(context))

    /**
     * Starts as None without running the delegate, so no speech button exists until a value is
     * assigned.
     */
    override var voiceSupport: VoiceSupport by VoiceSupportDelegate(this, VoiceSupport.None)


    /**
     * Declared before init so it is already None when init calls changeState.
     */
    protected var state: InputState = InputState.None

    init {
        if (layoutParams == null) {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        orientation = LinearLayout.HORIZONTAL

        // Also adds the send view as a child, even when attrs is null, because applySendAttributes
        // still runs its final block.
        applyAttributes(attrs)
        changeState(state)
    }

    /**
     * The initial value is read from isEnabled once at construction; the setter, and so the
     * selected flag, only changes on later assignments.
     */
    override var isViewEnabled: Boolean = isEnabled
        set(value) {
            field = value
            // Selected is the inverse of enabled here, e.g. isViewEnabled = false leaves the view
            // selected.
            isSelected = !value
        }

    override val isSpeechEnabled: Boolean
        get() = voiceSupport.speechRecognition

    private fun applyAttributes(attrs: AttributeSet?) {

        val  typedArray = attrs?.let {
            context.obtainStyledAttributes(attrs, StyleableResources.SendView, 0, 0)
        }

        // Any exception while styling is swallowed; if it is thrown before addView, the send view
        // is never attached.
        try {
            applySendAttributes(typedArray)
        } catch (ex: Exception) {
            // failures while applying attributes are ignored, the view keeps its defaults
        } finally {
            typedArray?.recycle()
        }
    }

    /**
     * A null drawable is ignored, leaving the send view's text and style untouched.
     */
    private fun applyIcon(ico: Drawable?) {
        ico?.let {
            altSend.apply {
                setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
                compoundDrawablePadding = 0
                includeFontPadding = false
            }
        }
    }

    private fun applySendAttributes(styledAttrs: TypedArray?) {
        styledAttrs?.run{
            // The ?: branch runs only when the resolved id is -1, because applyIcon returns Unit
            // and makes the let result non-null even when the drawable is null. With the attribute
            // absent, the default FileIconResources.send is used and the icon path is taken.
            getResourceId(StyleableResources.SendView_sendDrawable, FileIconResources.send).takeIf { it != -1}?.let {
                applyIcon(ContextCompat.getDrawable(context, it))
            } ?: run {
                // Text falls back from sendText to android:text to ResourceIds.send.
                altSend.text = altSend.resources.getString(
                    styledAttrs.getResourceId(StyleableResources.SendView_sendText,
                        getResourceId(StyleableResources.SendView_android_text, ResourceIds.send)))

                altSend.hint = getString(StyleableResources.SendView_android_hint)
                getColor(StyleableResources.SendView_android_textColor, -1).takeIf { it != -1}?.let {
                    altSend.setTextColor(it)
                }
                // Size is in pixels, taken from android:textSize or else the
                // notification_subtext_size dimension.
                altSend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimensionPixelSize(StyleableResources.SendView_android_textSize,
                        altSend.resources.getDimensionPixelSize(DimenResources.notification_subtext_size)).toFloat()
                )

            }

            // Set in both the icon and text cases; the hint is the fallback when send_cd is
            // absent.
            altSend.contentDescription = getString(StyleableResources.SendView_send_cd) ?: getString(StyleableResources.SendView_android_hint)
        }

        altSend.apply {
            background = null
            setPadding(0,0,0,0)
            // Matches the parent's height so the send view spans the bar; visibility is later
            // raised only by onSend.
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            visibility = GONE
        }

        // onViewAdded ignores this child because it is not a SpeechButtonView.
        this.addView(altSend)

    }

    override fun applyState(icState: InputState, forceState: Boolean) {

        // Re-applying the same state is a no-op unless forced, which onViewAdded uses to sync a
        // new button.
        if (forceState || state != icState) {

            // Stored before dispatch so the handlers, and onIdle's nested call, compare against
            // the new state.
            state = icState
            when (icState) {
                InputState.Send     -> onSend()
                InputState.Idle     -> onIdle()
                InputState.Speech   -> onSpeech()
                InputState.Readout  -> onReadout()
                else                -> onNone()
            }
        }
    }

    override fun canSupport(voiceSupport: VoiceSupport): Boolean = VoiceSupport.SpeechRecognition.contains(voiceSupport)

    protected fun changeState(icState: InputState) {
        // The hook may replace the requested state; without a hook the request is applied as
        // given.
        applyState(onStateChange?.invoke(icState) ?: icState)
    }


    override fun clear() {
        // The button is released but stays a child of this layout; only the reference is dropped.
        speecherView?.release()

        speecherView = null
        setSendClickListener(null)
        noticeDispatcher =  null
    }

    override fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?) {
        speecherView?.registerListener(speechedTextListener)
    }

    override fun pause() {
        speecherView?.cancelSpeech()
        // The passive state is derived from the current one by InputState.getPassiveState.
        changeState(InputState.getPassiveState(state))
    }

    override fun onReadoutEnd() {
        changeState(InputState.Idle)
    }



    override fun setSendClickListener(clickListener: OnClickListener?) {
        altSend.setOnClickListener(clickListener)
    }

    override fun getView(): View = this


    /**
     * Clicks meant for this container go to the send view instead, so the container itself gets no
     * listener this way.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        setSendClickListener(clickListener)
    }


    override fun enableSpeech(enable: Boolean) {
        // Only two cases act: creating when absent and enabled, removing when present and
        // disabled; repeated calls with the same flag do nothing.
        speecherView.let {
            when {
                it == null && enable -> {
                    // Passes the view's own attrs, so the button is styled from the same XML
                    // attributes as this view.
                    initSpeecherView(attrs)
                }
                it != null && !enable -> {
                    it.release()
                    removeView(it)
                    speecherView = null
                }
            }
        }
    }

    protected open fun initSpeecherView(styleableAttrs: AttributeSet? = null) {
        speecherView = SpeechButtonView(context, styleableAttrs).apply {

            // Zero width with weight 1 lets the button take whatever horizontal space the send
            // view leaves.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0f
            }
            styleableAttrs?.let {

                context.obtainStyledAttributes(it, StyleableResources.SendView, 0, 0)?.run {
                    getResourceId(StyleableResources.SendView_speechDrawable, FileIconResources.recording_white).takeIf { it > -1}?.let {
                        ContextCompat.getDrawable(context, it)?.let {
                            setImageDrawable(it)
                        }
                    }
                    contentDescription = getString(StyleableResources.SendView_speech_cd)
                    recycle()
                }

            }


            this.setUIConfig(speecherUIConfig)
        }

        // Triggers onViewAdded, which installs the toggle listener and forces the current state
        // onto the button.
        addView(speecherView)
    }

    protected open fun onSpeech() {

    }

    protected open fun onReadout() {

    }

    protected open fun onSend() {
        visibility = View.VISIBLE
        altSend.visibility = VISIBLE

        isSelected = false
        speecherView?.applyState(InputState.Send)
        isClickable = true
        requestLayout()
    }

    protected open fun onIdle() {
       // Idle without a speech button degrades to None: applyState(None) stores None and hides the
       // whole view.
       if (speecherView == null) {
           applyState(InputState.None)
        } else {
            isSelected = false
            visibility = View.VISIBLE
            altSend.visibility = View.GONE
            speecherView?.applyState(InputState.Idle)
            isClickable = true
            requestLayout()
        }
    }

    protected open fun onNone() {
        visibility = View.GONE
        altSend.visibility = View.GONE
        isSelected = false
        speecherView?.applyState(InputState.None)
        // Unlike the other handlers, the container stops taking clicks here.
        isClickable = false
        requestLayout()
    }

    override fun onViewAdded(child: View?) {

        (child as? SpeechButtonView)?.let {
            prepareListeners(it)
            it.applyState(state, true)
        }
    }

    protected open fun prepareListeners(speecher: SpeechButtonView) {

        val message = "preparing send view listeners, speecher listener = ${speecher.onClickListener}"
        // Wraps the button's existing listener so every click first goes through the toggle logic.
        speecher.setOnClickListener(ToggleClickListener(speecher.onClickListener))
        speecher.isEnabled = true
    }

    override fun setUIConfig(config: InputBarUIProvider) {
        speecherUIConfig = config.speecherUIConfig
        altSend.contentDescription = config.sendContentDescription
        // A send image replaces the text look: the icon goes on the right and text and hint are
        // emptied.
        config.sendImage?.let {
            altSend.setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
            altSend.text = ""
            altSend.hint = ""
        }
    }

    // Toggles the selection state and forwards the click only while the speecher is selected
    protected open inner class ToggleClickListener(private val innerListener: OnClickListener?): OnClickListener {
        override fun onClick(view: View) {
            // isSelected here is the SendView's flag, not the button's; the button's own flag is
            // read separately below.
            val selected = isSelected
            isSelected = !selected

            val message = "onClick: selected = $selected, this@SendView.isSelected = ${this@SendView.isSelected}," +
                    "speecherView?.isSelected = ${speecherView?.isSelected}"

            if (speecherView?.isSelected == true) {
                innerListener?.onClick(view)
            } else {
                speecherView?.cancelSpeech()
            }
        }
    }

    private class VoiceSupportDelegate(private val view: SendView, initialValue: VoiceSupport) : ObservableProperty<VoiceSupport>(initialValue = initialValue) {

        /**
         * Speech is enabled or disabled whenever the value differs, before the returned canSupport
         * result decides whether the new value is stored.
         */
        override fun beforeChange(property: KProperty<*>, oldValue: VoiceSupport, newValue: VoiceSupport): Boolean {
            val canSupport = view.canSupport(newValue)

            if (oldValue != newValue) {
                view.enableSpeech(newValue.speechRecognition)

            }

            return canSupport
        }
    }


    private class SpeecherUIConfigDelegate(private val view: SendView, initialValue: InputBarUIProvider.SpeechButtonUIConfig) : ObservableProperty<InputBarUIProvider.SpeechButtonUIConfig>(initialValue = initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: InputBarUIProvider.SpeechButtonUIConfig, newValue: InputBarUIProvider.SpeechButtonUIConfig) {

            // Equal configs are not re-sent, and nothing is sent while no speech button exists.
            if (oldValue != newValue) {
                view.speecherView?.let {
                    it.setUIConfig(newValue)
                }
            }
        }
    }

    /**
     * Serves as the lazy initializer for altSend, building a plain TextView on the view's context.
     */
    private class AltSendFactory(private val context: Context): (() -> TextView) {

        override fun invoke(): TextView = TextView(context)
    }



}
