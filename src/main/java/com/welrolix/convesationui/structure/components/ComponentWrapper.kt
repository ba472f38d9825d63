package com.welrolix.convesationui.structure.components

import com.welrolix.accessibility.voice.engines.textToSpeech.AndroidTTSController
import com.welrolix.accessibility.voice.engines.textToSpeech.TTSServiceListener
import com.welrolix.convesationui.bot.ElementReadout
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.sdkcore.model.Parser
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.SdkError
import java.util.Locale

/**
 * The voice conversation component: reads the bot's answers out through the text-to-speech
 * controller while the user talks by voice. The chat handler feeds it ("parser", "Active" and
 * the TtsConfig properties); the
 * start and end of a read-out are announced to the other components ("readout_start",
 * "readout_end"), and a stop request from them ("readout_stop_request", "voice_stop_request")
 * stops the speech.
 */
open class ComponentWrapper(private val controller: AndroidTTSController) : ChatComponent<Pair<String, Any?>>, TTSServiceListener {

    private val readParser = TtsReadParser()

    override var noticeDispatcher: DispatchContinuation? = null

    override val notifier: Notifiable = object : Notifiable {

        override fun notifications(): ArrayList<String> =
            arrayListOf("readout_stop_request", "voice_stop_request", "chat_interruption", "on_chat_end")

        override fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation) {
            readParser.cancel()
            controller.stop()
        }
    }

    init {
        controller.parser = readParser
        controller.setListener(this)
    }

    /**
     * Runs once the text-to-speech engine is ready.
     */
    override fun onReady() {}

    fun setConfig(config: TtsConfig) {
        controller.pitch = config.pitch
        controller.speechRate = config.speechRate
        controller.volume = config.volume
        controller.language = config.language
    }

    fun setReadAlter(readAlter: ((ReadRequest, ReadRequest?.() -> Unit) -> Unit)?) {
        readParser.readAlter = readAlter
    }

    fun read(data: Any?) {
        controller.read(data)
    }

    @Suppress("UNCHECKED_CAST")
    override fun update(data: Pair<String, Any?>) {
        val value = data.second
        when (data.first) {
            "parser" -> readParser.parser = value as? Parser<Any, ElementReadout?>
            // Answers are read out while the user speaks to the chat (the input source is voice).
            "Active" -> controller.isActive = (value as? InputMethod)?.getName() == "ConversationVoice"
            "pitch" -> controller.pitch = value as? Float
            "speechRate" -> controller.speechRate = value as? Float
            "volume" -> controller.volume = value as? Float
            "language" -> controller.language = value as? Locale
        }
    }

    override fun enable(enable: Boolean) {
        if (!enable) pause()
    }

    override fun pause() {
        readParser.cancel()
        controller.stop()
    }

    override fun clear() {
        readParser.cancel()
        noticeDispatcher = null
        controller.clear()
    }

    override fun onStart() {
        noticeDispatcher?.notify(NotificationEvent("readout_start"))
    }

    override fun onEnd(hasFinished: Boolean) {
        noticeDispatcher?.notify(NotificationEvent("readout_end"))
    }

    override fun onError(error: SdkError) {
        noticeDispatcher?.notify(NotificationEvent("readout_end"))
    }
}
