/*
 * Chat text input that pairs an autocomplete field with a swappable send component for typing,
 * speech recognition and readout, and reports the input lifecycle to an InputViewListener.
 * update() is the entry point: it resets speech, fills the shared InputState hints, creates or
 * reuses the send component through sendCmpFactory, and then applies the enabled, upload and
 * typing-monitoring settings. Property delegates turn assignments to speechStarted,
 * isSpeechEnabled, isUploadEnabled and sendView into side effects, so a plain assignment is itself
 * a control path. Text edits, speech callbacks and dispatcher notifications all end in applyState,
 * which keeps the send component and the text field on the same InputState.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.resources.ResourceIds
import app.ui.viewbinding.ChatAutocompleteBinding
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.convesationui.structure.providers.InputControllersHandler
import com.welrolix.convesationui.structure.providers.InputState
import com.welrolix.convesationui.structure.providers.ReadoutInputControllersHandler
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.RawText
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.endsWithNewLine
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.visibility
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class AutocompleteChatInputView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : AutocompleteView(context, attributeSet, defStyleAttr), ChatInputViewProvider {

    /**
     * Inflated into the parent's inputViews container; it holds the upload button and the
     * container that the send component's view is added to.
     */
    var chatViewBinding = ChatAutocompleteBinding.inflate(LayoutInflater.from(context), binding.inputViews)

    /**
     * True between onInputStart and onInputEnd. It decides whether inputStarted or
     * inputSourceChanged is reported, and it makes onInputEnd report only once.
     */
    private var inputStarted: Boolean = false
    /**
     * Last state applied to the text field; applyState skips reapplying it when it matches, unless
     * the call is forced.
     */
    private var state: InputState = InputState.None

    /**
     * Assigning a different value switches to Speech, or back to Idle or Send depending on the
     * text, through SpeechStartedDelegate.
     */
    internal var speechStarted: Boolean by SpeechStartedDelegate(false, this)

    /**
     * Assigning a different handler clears and detaches the old one and attaches the new one's
     * view; assigning the same handler is rejected.
     */
    private var sendView: InputControllersHandler? by SendViewDelegate(null, this)

    /**
     * Reposted with a TypingTimeout delay on each non-blank edit and removed by onInputEnd. It is
     * null when typing monitoring is off, which turns the timeout off.
     */
    internal var typingStoppedRunnable: Runnable? = null

    override var onSendInput: ((RawText) -> Unit)? = null
    override var onSend: ((CharSequence) -> Unit)? = null

    override var uiConfig: PopupUIConfig = SendCarouselUIConfigView(context)
    set(value) {
        field = value
        updateUI()
    }

    override var inputListener: InputViewListener? = null
    set(value) {
        field = value
        binding.bAutocomplete.errorListener = listener
    }

    override var listener: AutocompleteListener? = null
    set(value) {
        field = value
        binding.bAutocomplete.errorListener = listener
    }

    /**
     * Changes go through speechEnableChange, which asks for the permission before speech is
     * enabled.
     */
    override var isSpeechEnabled : Boolean by SpeechEnabledDelegate(false, this)

    override var isUploadEnabled : Boolean by UploadEnabledDelegate(false, this)

    override var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory? = null

    override var noticeDispatcher: DispatchContinuation? = null

    /**
     * Called with the permission name and a callback that takes the grant result. If set to null,
     * enabling speech does nothing.
     */
    override var requestPermissions: ((String, ((Boolean) -> Unit)?) -> Unit)? = NoOpPermissionRequester

    override val vContext: Context
        get() = context

    init {
        this.isClickable = false
        setInputViewListeners()
        isSaveEnabled = true
    }

    override val notifier: Notifiable get() = notifiable

    private val notifiable = ChatNotifiable(this)

    /**
     * Always returns a new empty Rect and ignores assignments.
     */
    override var visibleRect: Rect?
        get() = Rect()
        set(value) {
            // Not relevant here
        }

    override fun getView(): View = this

    private fun setInputViewListeners(){
        binding.bAutocomplete.apply {

            addTextChangedListener(
                InputTextWatcher(this, this@AutocompleteChatInputView)
            )

            // Tapping the field while it is focused, or giving it focus, pauses the send
            // component.
            setOnClickListener {
                if (isFocused && sendView != null)
                    sendView!!.pause()
            }

            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus){
                    sendView?.pause()
                }
            }
        }
    }

    private fun getHint(): CharSequence {
        return binding.bAutocomplete.hint ?: ""
    }

    /**
     * Sets a hint only when none exists, so an earlier hint wins over later values.
     */
    private fun setHint(value : CharSequence?) {
        if (binding.bAutocomplete.hint == null)
            binding.bAutocomplete.hint = value
    }

    /**
     * The InputState values are updated in place, so they carry the hints that applyState later
     * copies to the field. A null or blank idleHint falls back to the type_message_here string.
     * The hint actually shown is then read back into data, so data matches the field even when
     * setHint kept an older hint.
     */
    private fun updateInputStates(data: AutocompleteSettings) {
        setHint(data.inputHints.idleHint.takeIf { it.isNullOrBlank() == false } ?: context.resources.getString(ResourceIds.type_message_here))

        val idleHint = getHint().toString()
        data.inputHints.idleHint = idleHint

        InputState.Idle.update(idleHint, data.autocompleteEnabled)
        // None reuses the Idle hint; Send receives only the autocomplete flag and Speech only a
        // hint.
        InputState.None.update(InputState.Idle.inputHint, data.autocompleteEnabled)
        InputState.Send.apply{
            this.autocompleteEnabled = data.autocompleteEnabled
        }

        InputState.Speech.apply{
            this.inputHint = data.inputHints.speechHint ?: context.resources.getString(ResourceIds.speech_hint)
        }

        InputState.Readout.update(
            data.inputHints.readoutHint ?: context.resources.getString(ResourceIds.readout_hint),
            data.autocompleteEnabled
        )
    }

    /**
     * With the view enabled and the text "hi" this gives Send; with empty text and speech enabled
     * it gives Idle; anything else gives None.
     */
    private fun applyPassiveState(isEnabled : Boolean){
        when {
            isEnabled && getText().length > 0 -> InputState.Send
            isEnabled && isSpeechEnabled -> InputState.Idle
            else -> InputState.None
        }.let {
            applyState(it)
        }
    }

    /**
     * The send component gets every call, even an unchanged state. Only the text-field update is
     * skipped when the state already matches and forceState is false.
     */
    private fun applyState(inputState: InputState, forceState : Boolean = false) {
        sendView?.applyState(inputState, forceState)
        if (state == inputState && forceState == false) return
        state = inputState

        autocompleteEnabled = inputState.autocompleteEnabled

        binding.bAutocomplete.apply {
            // The field is editable only in passive states.
            isEnabled = InputState.isPassiveState(inputState)
            imeOptions = inputState.imeOptions
            hint = inputState.inputHint
        }
    }

    override fun enable(enable: Boolean) {
        this.visibility(enable)
    }

    /**
     * onInputEnd runs before inputListener is set to null, so the listener still receives
     * inputEnded and typingEnded. The notifiable is unregistered last and the dispatcher is
     * dropped.
     */
    override fun clear() {
        sendView?.clear()
        onInputEnd()
        inputListener = null
        listener = null
        super<AutocompleteView>.clear()
        noticeDispatcher?.unregister(notifiable)
        noticeDispatcher = null
    }

    override fun pause() {
        sendView?.pause()
        onInputEnd()
    }

    internal fun clearText() {
        if (getText().length > 0)
            setText("")
    }

    /**
     * Ignored while the whole view is disabled. With enable false it falls back to Idle when
     * speech is enabled, and to None otherwise.
     */
    internal fun enableSend(enable: Boolean) {
        if (!isEnabled)
            return

        when {
            enable -> InputState.Send
            isSpeechEnabled -> InputState.Idle
            else -> InputState.None

        }.let {
            applyState(it)
        }
    }

    /**
     * Keeps the inner field's enabled flag in step and recomputes the passive state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.bAutocomplete.isEnabled = enabled
        applyPassiveState(enabled)
    }

    internal fun onReadoutEnd(){
        sendView?.onReadoutEnd()
    }

    /**
     * Switching speech off through the delegate also disables speech on the current send
     * component, if speech was on.
     */
    private fun reset() {
        isSpeechEnabled = false
    }

    override fun setListener(l: ((ComponentEvent) -> Unit)?) {
        super.setListener(l)
    }

    /**
     * Order matters. Speech is reset before initSendView so that its later isSpeechEnabled
     * assignment counts as a change. isEnabled is set after the send view exists, so that the
     * applyPassiveState call in setEnabled reaches it.
     */
    override fun update(data: AutocompleteSettings) {

        reset()
        setAutocomplete(data.autocompleteProvider)
        updateInputStates(data)

        data.voiceSettings?.let {
            initSendView(it)
        }

        isUploadEnabled = data.uploadEnabled
        isEnabled = data.inputEnabled
        autocompleteEnabled = data.autocompleteEnabled

        // onSend takes priority: onSendInput is assigned only when data.onSend is null, and the
        // let block yields Unit, so run does not also execute.
        data.onSend?.let {
            onSend = it
        } ?: run { onSendInput = data.onSendInput }

        // An existing runnable is kept across updates; a new one is made only when monitoring is
        // on and none exists.
        if(data.typingMonitoringEnabled == false)
            typingStoppedRunnable = null
        else if (typingStoppedRunnable == null)
            typingStoppedRunnable = Runnable {
                onInputEnd()
            }
    }

    private fun initSendView(voiceSettings : VoiceSettings) {
        val voiceSupport = voiceSettings.voiceSupport ?: VoiceSupport.None

        // A new send view is created when there is none or the current one can't handle the voice support
        if (sendView == null || sendView?.canSupport(voiceSupport) == false){
            // If sendCmpFactory is null this assigns null, which detaches the previous component
            // through SendViewDelegate.
            sendView = sendCmpFactory?.create(context, voiceSupport)?.apply {

                getChatUIConfig()?.sendCmpUIConfig?.let { setUIConfig(it) }

                // Idle becomes Send when the field has text; for example, a readout ending while
                // "hello" is typed leaves Send. A passive state reached while speechStarted is
                // true reports speechEnded. The state actually applied is returned to the
                // component.
                this.onStateChange = { inputState ->

                    var appliedState = inputState

                    if (appliedState == InputState.Idle && inputContent().isBlank().not()) {
                        appliedState = InputState.Send
                    }
                    this@AutocompleteChatInputView.applyState(appliedState)

                    if (InputState.isPassiveState(appliedState) && speechStarted) {
                        inputListener?.speechEnded()
                    }

                    appliedState
                }

                // Reports the current text, closes the input session, then empties the field. The
                // text watcher's blank handling therefore runs after sendTriggered.
                this.setSendClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        inputListener?.sendTriggered(inputContent())
                        onInputEnd()
                        clearText()
                    }
                })

                // Because the delegate fires only on a change, speech is kept off here so the
                // assignment after the block enables it on the new send view.
                this@AutocompleteChatInputView.isSpeechEnabled = false

                // Only readout-capable handlers take the timeout, converted to Int.
                voiceSettings.endSpeechSilenceTimeout?.let {
                    (this as? ReadoutInputControllersHandler)?.endSpeechSilenceTimeout = it.toInt()
                }

                // The component receives the view's current dispatcher; a dispatcher assigned
                // later is not passed on.
                this.noticeDispatcher = this@AutocompleteChatInputView.noticeDispatcher

            }
        }
        // Runs for both new and reused components. The speech assignment calls speechEnableChange
        // only when it differs from the current value.
        sendView?.apply {
            this.voiceSupport = voiceSupport
            this@AutocompleteChatInputView.isSpeechEnabled = voiceSupport.speechRecognition
        }
    }

    override val isSpeechNotificationsEnabled: Boolean
        get() = getChatUIConfig()?.showSpeechSnackNotifications ?: false

    override fun setSaveEnabled(enabled: Boolean) {
        binding.bAutocomplete.isSaveEnabled = enabled
    }

    override fun isSaveEnabled(): Boolean {
        return binding.bAutocomplete.isSaveEnabled
    }

    /**
     * The permission callback receives the grant result. On denial, isSpeechEnabled is set back to
     * false, which reenters this method with false, and the component still gets
     * enableSpeech(false). On a grant, the speech listener is attached. With the default requester
     * all of this happens synchronously.
     */
    internal fun speechEnableChange(isEnable: Boolean) {
        if (isEnable){
            requestPermissions?.invoke("SpeechRecognition"){
                if (it != isEnable){
                    isSpeechEnabled = it
                }
                sendView?.apply {
                    this.enableSpeech(it)
                    applyPassiveState(this@AutocompleteChatInputView.isEnabled)

                    if (it){
                        setSpeechedTextListener(this@AutocompleteChatInputView.speechedTextListener)
                    }
                }
            }
        }
        else {
            sendView?.enableSpeech(false)
            applyPassiveState(this@AutocompleteChatInputView.isEnabled)
        }
    }

    /**
     * Sets the upload icon and the send component config only for a SendCarouselUIConfigView, then
     * lets the parent update. Other config types reach only the parent.
     */
    override fun updateUI() {
        getChatUIConfig()?.let {
            chatViewBinding.inputUploadView.setImageDrawable(it.uploadImage)
            sendView?.setUIConfig(it.sendCmpUIConfig)
        }
        super.updateUI()
    }

    internal fun getChatUIConfig(): SendCarouselUIConfigView? {
        return (uiConfig as? SendCarouselUIConfigView)
    }

    /**
     * The first call reports inputStarted and typingStarted. Later calls, such as voice after
     * typing, report inputSourceChanged even when the method is the same.
     */
    private fun onInputStart(method: InputMethod){
        if (!inputStarted){
            inputListener?.inputStarted(method)
            inputListener?.typingStarted()
            inputStarted = true
        }
        else {
            inputListener?.inputSourceChanged(method)
        }
    }

    /**
     * Cancels any pending typing timeout first, then reports the end only when a session is open,
     * so repeated calls report nothing more.
     */
    private fun onInputEnd(){
        handler?.removeCallbacks(this.typingStoppedRunnable)
        if (inputStarted){
            inputListener?.inputEnded()
            inputListener?.typingEnded()
            inputStarted = false
        }
    }

    /**
     * Receives speech recognition callbacks; it is attached to the send component after the speech
     * permission is granted.
     */
    private val speechedTextListener : SpeechedTextListener = object: SpeechedTextListener {

        override fun onCancel() {
            onStop()
        }

        // Clearing speechStarted already applies Idle or Send through the delegate. The forced
        // call then applies the passive form of the current state even when it is unchanged.
        override fun onError(error: SdkError) {
            speechStarted = false
            inputListener?.onError(error)
            endInputOnEmpty()
            applyState(InputState.getPassiveState(state), true)
        }

        override fun onPrepared() {
            inputListener?.speechStarted()
            this@AutocompleteChatInputView.onInputStart(InputMethod.Voice)
        }

        // Results that arrive after speech has stopped are ignored. setText fires the text watcher
        // while speechStarted is still true, so the input is reported as Voice; clearing
        // speechStarted afterwards moves to Send when there is text and to Idle when it is empty.
        override fun onResults(text: String) {
            if (speechStarted){
                setText(text)
                inputListener?.speechEnded(text.isNotEmpty())
                speechStarted = false
                endInputOnEmpty()
            }
        }
        override fun onPartialResults(text: String) {
            if (speechStarted){
                setText(text)
            }
        }

        // Setting speechStarted switches to Speech before the send component is disabled.
        override fun onStart(){
            speechStarted = true
            sendView?.isViewEnabled = false
            inputListener?.speechPreparing()
        }

        // speechEnded is reported only while speechStarted is true, and the flag is cleared right
        // away, so it is reported once per session.
        override fun onStop(){
            if(isSpeechEnabled && speechStarted) {
                speechStarted = false
                inputListener?.speechEnded()
            }
            endInputOnEmpty()
        }

        // Ends the session only when recognition left no text, so recognized text stays an open
        // input ready to send.
        private fun endInputOnEmpty(){
            if (inputContent().isBlank()){
                onInputEnd()
            }
        }
    }

    private fun inputContent() = binding.bAutocomplete.text.toString()

    // Switches the input state when speech recognition starts or stops
    private class SpeechStartedDelegate(initialValue: Boolean,
                                        private val owner: AutocompleteChatInputView) : ObservableProperty<Boolean>(initialValue) {

        // Only an actual change applies a state: true goes to Speech, and false goes to Idle for
        // blank text or to Send otherwise.
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {

            if (oldValue != newValue){
                owner.applyState(when {
                    newValue -> InputState.Speech
                    owner.getText().isBlank() -> InputState.Idle
                    else -> InputState.Send
                })
            }
        }
    }

    private class SpeechEnabledDelegate(initialValue: Boolean,
                                        private val owner: AutocompleteChatInputView) : ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {

            if (oldValue != newValue){
                owner.speechEnableChange(newValue)
            }
        }
    }

    // Shows or hides the upload button, unless the UI config disables it
    private class UploadEnabledDelegate(initialValue: Boolean,
                                        private val owner: AutocompleteChatInputView) : ObservableProperty<Boolean>(initialValue) {

        /**
         * When the config hides upload, the return leaves afterChange, so the button stays
         * untouched while the property still stores the new value. The click listener is set once
         * and removed on disable.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {

            if (oldValue != newValue){
                owner.getChatUIConfig().let { uiConfig->
                    if (uiConfig != null && !uiConfig.showUpload) return

                    owner.chatViewBinding.inputUploadView.visibility(newValue)

                    if (newValue && owner.chatViewBinding.inputUploadView.hasOnClickListeners() == false){
                        owner.chatViewBinding.inputUploadView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                owner.inputListener?.uploadTriggered()
                            }
                        })
                    }
                    else if (newValue == false){
                        owner.chatViewBinding.inputUploadView.setOnClickListener(null)
                    }
                }
            }
        }
    }

    // Replaces the send view inside its container when a different one is set
    private class SendViewDelegate(initialValue: InputControllersHandler?,
                                   private val owner: AutocompleteChatInputView) : ObservableProperty<InputControllersHandler?>(initialValue) {

        /**
         * Returning false vetoes assigning the same handler, so it is not cleared and re-added.
         * The old handler is cleared before its view is removed.
         */
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: InputControllersHandler?,
            newValue: InputControllersHandler?,
        ): Boolean {

            if (oldValue != newValue){
                oldValue?.apply {
                    this.clear()
                    owner.chatViewBinding.sendViewContainer.removeView(this.getView())
                }
                newValue?.apply {
                    owner.chatViewBinding.sendViewContainer.addView(this.getView())
                }
                return true
            }
            return false
        }
    }

    // Default permission requester: grants every request
    private object NoOpPermissionRequester : (String, ((Boolean) -> Unit)?) -> Unit {
        override fun invoke(permission: String, callback: ((Boolean) -> Unit)?) {
            callback?.invoke(true)
        }
    }

    /**
     * Subscribes to readout, interruption, stop and chat-end notifications and forwards them to
     * the owner on the main thread.
     */
    class ChatNotifiable(private val owner: AutocompleteChatInputView) : Notifiable {

        override fun notifications(): ArrayList<String> {
            return arrayListOf("readout_end", "readout_start", "chat_interruption", "voice_stop_request", "on_chat_end")
        }

        /**
         * readout_start applies Readout, readout_end goes to the send component, and the other
         * three pause the view; any other name is ignored.
         */
        override fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation) {
            runMain {
                when {
                    notification.notification == "readout_start" -> owner.applyState(InputState.Readout)

                    notification.notification == "readout_end" -> owner.onReadoutEnd()

                    notification.notification in arrayListOf("chat_interruption", "on_chat_end", "voice_stop_request") -> owner.pause()
                }
            }
        }

    }

    private class InputTextWatcher(private val textView: CustomedAutocompleteTextView, private val owner: AutocompleteChatInputView): BaseTextWatcher() {

        /**
         * Text that is blank, including whitespace only, ends the session; anything else starts or
         * continues it.
         */
        override fun afterTextChanged(editable: Editable?) {
            val text = editable.toString()

            if (text.isBlank()){
                handleBlankInput(text)
            }
            else {
                handleStateOnInput()
            }
        }

        /**
         * Blank text that ends in a newline, such as a lone "\n", is also cleared from the field.
         */
        private fun handleBlankInput(text: String) {
            owner.enableSend(false)
            owner.onInputEnd()
            if (text.endsWithNewLine())
                owner.clearText()
        }

        /**
         * Each non-blank edit reposts the runnable, so onInputEnd fires only after TypingTimeout
         * ms without edits: a last edit at t=0 ends the input at t=3000 ms.
         */
        private fun handleStateOnInput() {
            owner.enableSend(true)
            owner.onInputStart(if (owner.speechStarted) InputMethod.Voice else InputMethod.ManuallyTyped)

            if (owner.typingStoppedRunnable != null) {

                textView.handler?.let { handler ->
                    handler.removeCallbacks(owner.typingStoppedRunnable)
                    handler.postDelayed(owner.typingStoppedRunnable, TypingTimeout)
                }
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds after the last edit before typing counts as stopped.
         */
        const val TypingTimeout = 3000L
    }
}
