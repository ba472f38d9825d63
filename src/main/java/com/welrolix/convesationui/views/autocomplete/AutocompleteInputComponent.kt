/*
 * Connects a chat input view provider to the chat's event stream. It takes over the provider's
 * component role by delegation and installs itself as the provider's input and autocomplete
 * listener. Typing, speech, selection and upload callbacks become events for eventListener, and
 * sent text reaches the provider's send callbacks tagged with the last input method in source.
 * Speech states show in an optional status TextView, shown and hidden under snackSync and
 * dismissed through a main-thread handler.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.chat.action.ChatAction
import app.chat.action.UploadError
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.FeaturePermissionRequest
import com.welrolix.convesationui.structure.TypingInput
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.RawText
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.softRef

internal class AutocompleteInputComponent(private val delegate: ChatInputViewProvider,
                                          var eventListener: EventListener? = null)
    : ChatComponent<AutocompleteSettings> by delegate, InputViewListener, AutocompleteListener {

    private val refViewProvider = softRef(delegate)
    /**
     * Read once at construction, so clearing the soft reference later does not change this value.
     */
    private val viewProvider : ChatInputViewProvider? = refViewProvider.get()

    override fun inputStarted(method: InputMethod) {
        source = method
        // Code 0 marks input start; inputEnded sends 1 and inputSourceChanged sends 2, each
        // wrapped in TypingInput.
        eventListener?.handleEvent("user_action", TypingInput(method, 0))
    }

    override fun inputSourceChanged(method: InputMethod) {
        source = method
        eventListener?.handleEvent("user_action", TypingInput(method, 2))
    }

    override fun inputEnded() {
        eventListener?.handleEvent("user_action", TypingInput(InputMethod.None, 1))
    }

    override fun typingStarted() = super<InputViewListener>.typingStarted()
    override fun typingEnded() = super<InputViewListener>.typingEnded()

    override fun update(data: AutocompleteSettings) {
        delegate.update(data)
    }

    private val snackSync = Object()

    /**
     * The getter yields null when the provider is missing or speech notifications are off, which
     * makes every snack show and dismiss a no-op.
     */
    var snackView : TextView? = null
        get() = field.takeIf { viewProvider?.isSpeechNotificationsEnabled == true }

    /**
     * Bound to the main looper, preparing it first if none exists yet, so posted work runs on the
     * UI thread.
     */
    internal val handler = Handler(Looper.getMainLooper() ?: Looper.prepareMainLooper().let {
        Looper.getMainLooper()
    })

    init {
        delegate.inputListener = this
        delegate.listener = this

        // Permission requests are posted to the main thread and raised as an actionRequest event
        // carrying the caller's listener.
        delegate.requestPermissions = { _, listener ->
            handler.post {
                eventListener?.handleEvent("actionRequest",
                        FeaturePermissionRequest(ChatFeatures.getPermissionRequest("SpeechRecognition")!!, listener))
            }
        }
    }

    private var source: InputMethod = InputMethod.None

    override fun clear() {
        eventListener = null
        viewProvider?.clear()
        refViewProvider.clear()
    }

    private fun getContext() : Context? {
        snackView?.context?.let { cntx -> return cntx }

        return getView()?.context
    }

    private fun snackMessage(msg: String, timeout: Int) {

        synchronized(snackSync) {
            // Drops any pending dismissal so an earlier timeout cannot hide this newer message.
            handler.removeCallbacks(dismissRunnable)

            try {
                snackView?.run {
                    // Lifts the snack above the input: a view 120 px tall with margin index 3 at 0
                    // gives a bottom margin of 120.
                    val bottomMargin = getView()?.run { height + (viewProvider?.uiConfig?.margin?.get(3) ?: 0) }
                            ?: 0

                    (layoutParams as? FrameLayout.LayoutParams)?.setMargins(0, 0, 0, bottomMargin)

                    text = msg
                    visibility = View.VISIBLE
                    // NO_TIMEOUT (-1) keeps the message up until dismissSnack runs, as speechEnded
                    // does.
                    if (timeout > 0)
                        this@AutocompleteInputComponent.handler.postDelayed(dismissRunnable, timeout.toLong())
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun speechStarted() {
        snackMessage(getContext()?.getString(R.string.notify_recording) ?: "Recording..", NO_TIMEOUT)
    }

    override fun speechPreparing() {
        snackMessage(getContext()?.getString(R.string.notify_preparing) ?: "Preparing..", NO_TIMEOUT)
    }

    /**
     * Only a true result marks the input as voice; null or false just hides the snack.
     */
    override fun speechEnded(withResults: Boolean?) {
        dismissSnack()
        if (withResults == true) {
            inputSourceChanged(InputMethod.Voice)
        }
    }

    override fun onError(error: SdkError) {

        var show = false
        var message : String? = null

        // Listed voice failures show a fixed message for SNACK_TIMEOUT; NO_RESULTS silently ends
        // speech; any other code leaves show false and message null, so speech ends and an
        // UploadError event is sent.
        when (error.errorCode) {
            "VOICE_ERROR_TIMEOUT",
            "VOICE_ERROR_GENERAL",
            "VOICE_ERROR_RECOGNIZER_BUSY",
            "VOICE_ERROR_NETWORK",
            "VOICE_ERROR_PERMISSIONS" -> {
                message = "Something went wrong, please try again"
                show = true
            }

            "VOICE_ERROR_RECORDING" -> {
                message = "Recording failed, please try again"
                show = true
            }
            "VOICE_ERROR_NO_RESULTS" -> {
                show = true
            }
        }

        if (message != null) {
            snackMessage(message, SNACK_TIMEOUT)

        } else {

            speechEnded()

            if (!show)
                eventListener?.handleEvent("error", UploadError(error))
        }
    }

    /**
     * The source is set first because sendTriggered tags RawText with it.
     */
    override fun onSelection(selected: Spannable) {
        inputSourceChanged(InputMethod.Autocomplete)
        sendTriggered(selected.toString())
    }

    override fun sendTriggered(text: String) {

        // Blank text is dropped and the rest trimmed, so "  hi " sends "hi"; onSendInput is used
        // only when the onSend call yields null, as when onSend is unset.
        text.trim().takeIf { it.isNotEmpty() }?.let { txt ->
            viewProvider?.onSend?.invoke(txt) ?:
            viewProvider?.onSendInput?.invoke(RawText(txt, source.getName()))
        }
    }

    override fun uploadTriggered() {
        eventListener?.handleEvent("user_action", ChatAction("file_upload"))
    }

    private val dismissRunnable = Runnable {
        dismissSnack()
    }

    private fun dismissSnack() {

        handler?.removeCallbacks(dismissRunnable)

        synchronized(snackSync) {
            try {
                snackView?.visibility = View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val NO_TIMEOUT = -1
        private const val SNACK_TIMEOUT = 3000 // ms
    }
}
