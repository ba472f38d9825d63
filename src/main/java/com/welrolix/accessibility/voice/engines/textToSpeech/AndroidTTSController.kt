/*
 * Wraps the Android TextToSpeech engine behind the TTSController interface. The engine is created
 * along with the controller. Its init callback either reports an error to serviceListener or runs
 * ttsReady, which sets a default language, checks that engines exist, attaches the progress
 * listener and calls onReady. After that, read speaks only while isActive is true, passing each
 * string the parser hands back to the engine. Progress events from the engine flow back to
 * serviceListener, and clear releases the engine so that later calls do nothing.
 */
package com.welrolix.accessibility.voice.engines.textToSpeech

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.welrolix.sdkcore.utils.SdkError
import java.util.Locale

class AndroidTTSController(val context: Context) : TTSController {

    /**
     * Starts true and is changed only by assertServiceAvailable during ttsReady, so setListener
     * reports no error before initialization has run.
     */
    private var supported = true

    /**
     * Every assignment, true or false, stops current speech; read speaks only while this is true,
     * and onDone resets it to false.
     */
    override var isActive: Boolean = false
        set(value) {
            field = value
            stop()
        }


    override var parser: AsyncParser? = null

    override var serviceListener: TTSServiceListener? = null

    /**
     * Declared before innerTextToSpeech because properties initialize in declaration order and the
     * engine constructor receives this listener.
     */
    private val onInitListener = TextToSpeech.OnInitListener {

        val message = when (it) {
            TextToSpeech.SUCCESS -> {
                null
            }
            TextToSpeech.LANG_NOT_SUPPORTED -> "language not supported"
            TextToSpeech.LANG_MISSING_DATA -> "language not available"
            else -> "some error occurred"
        }

        // the engine is marked ready only when initialization succeeded
        if (message != null) {
            serviceListener?.onError(SdkError("TEXT_TO_VOICE_NOT_AVAILABLE", message))
        } else {
            ttsReady()
        }
    }

    private var innerTextToSpeech: TextToSpeech? = TextToSpeech(context.applicationContext, onInitListener)

    private var ready = false

    /**
     * Holds the Bundle built by the volume setter, or an empty Bundle created on the first read;
     * read casts it to Bundle.
     */
    private var params : Any? = null

    override var pitch: Float? = null
        set(value) {
            value?.let {
                innerTextToSpeech?.setPitch(it)
            }
            field = value
        }

    override var speechRate: Float? = null
        set(value) {
            value?.let {
                innerTextToSpeech?.setSpeechRate(it)
            }
            field = value
        }

     override var volume: Float? = null
         set(value) {
             value?.let {
                 Bundle().apply {
                     putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, value)
                     params = this
                 }
             }
             field = value
         }
     override var language: Locale?
        get() = innerTextToSpeech?.getMyLanguage()

        set(value) {
            // Applies only a locale that differs from the current one and passes
            // assertLanguageSupported; a locale the engine reports as LANG_NOT_SUPPORTED is
            // ignored without any callback.
            value?.takeIf {
                innerTextToSpeech?.getMyLanguage() != value
            }?.takeIf {
                assertLanguageSupported(it)
            }?.let {
                innerTextToSpeech?.setLanguage(it)
            }
        }

    private fun TextToSpeech.getMyLanguage(): Locale? {
        return try {
            this@AndroidTTSController.innerTextToSpeech?.voice?.locale
        } catch (e: Throwable) {
            Locale.getDefault()
        }
    }

    /**
     * True only when the engine exists, lists at least one available language and does not report
     * the locale as LANG_NOT_SUPPORTED; a null or empty list gives false.
     */
    private fun assertLanguageSupported(language: Locale): Boolean {
        return innerTextToSpeech?.run {
            availableLanguages?.takeUnless {
                it.isEmpty() || isLanguageAvailable(language) == TextToSpeech.LANG_NOT_SUPPORTED
            }?.run { true }
        } ?: false
    }

    private fun assertServiceAvailable() {
        supported = innerTextToSpeech?.run {
            engines?.takeIf { engines -> engines.isNotEmpty() }?.run { true }
        } ?: false
    }

    private fun getMapParams(): HashMap<String, String> {
        return hashMapOf(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID to MESSEGE_ID)
    }

    private fun getParams(): Any? {
        return Bundle()
    }

    private fun initProgressListener() {
        innerTextToSpeech?.setOnUtteranceProgressListener(progressListener)
    }

    private fun ttsReady() {
        // The ready flag makes this setup run at most once per controller.
        if (ready) {
            return
        }

        ready = true

        innerTextToSpeech?.run {
            if (language == null) {
                setLanguage(this@AndroidTTSController.language)?.takeIf { it == TextToSpeech.LANG_MISSING_DATA }
            }
        }

        // Attaching the listener and calling onReady happen only when the engine list is
        // non-empty.
        assertServiceAvailable()

        if (supported) {
            initProgressListener()
            serviceListener?.onReady()
        }

    }

    override fun clear() {
        // After this, every engine call in the class goes through a null reference and does
        // nothing.
        innerTextToSpeech?.shutdown()
        innerTextToSpeech?.setOnUtteranceProgressListener(null)
        serviceListener = null
        innerTextToSpeech = null
    }

    override val isSpeaking: Boolean?
        get() = innerTextToSpeech?.run {
            isSpeaking
        }

    override fun read(data: Any?) {
        if (!ready || !isActive || data == null) {
            return
        }

        // Each string the parser delivers is spoken with QUEUE_FLUSH, so a later chunk interrupts
        // an earlier one still playing; all chunks share one utterance id.
        parser?.parse(data) {
            if(params == null){
                params = getParams()
            }
            innerTextToSpeech?.speak(it, TextToSpeech.QUEUE_FLUSH, params as Bundle, MESSEGE_ID)
        }

    }

    override fun stop() {
        innerTextToSpeech?.stop()
    }

    fun setListener(serviceListener: TTSServiceListener?): AndroidTTSController {
        this.serviceListener = serviceListener
        if(!supported) {
            this.serviceListener?.onError(SdkError("TEXT_TO_VOICE_NOT_AVAILABLE", "language not supported"))
        }
        return this
    }

    private val progressListener: UtteranceProgressListener by lazy {
        ProgressListener()
    }

    inner class ProgressListener : UtteranceProgressListener() {

        override fun onStart(utteranceId: String?) {
            serviceListener?.onStart()
        }

        override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
            super.onRangeStart(utteranceId, start, end, frame)
        }

        override fun onStop(utteranceId: String?, interrupted: Boolean) {
            serviceListener?.onEnd(false)
        }

        var handleStopped : ((Int) -> Unit)? = null

        override fun onDone(utteranceId: String?) {
            // Assigning isActive runs its setter, which calls stop before onEnd(true) is reported.
            isActive = false
            serviceListener?.onEnd(true)
        }

        override fun onError(utteranceId: String?) {
            serviceListener?.onError(SdkError("VOICE_ERROR_READING", utteranceId))
        }

    }

    companion object {
        const val END = -1
        const val MESSEGE_ID = "message"
    }

}
