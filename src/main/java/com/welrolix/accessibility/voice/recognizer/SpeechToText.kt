/*
 * Wraps Android's SpeechRecognizer behind SpeechRecognitionProvider and forwards its callbacks to
 * one registered SpeechedTextListener. The recognizer is created during construction only when
 * recognition is considered available and the device has a microphone. start builds a free-form
 * recognition intent, cancels any running session, begins listening and arms a 6-second watchdog
 * coroutine. Readiness, final or partial results and errors all cancel the watchdog; if it fires
 * first, the listener gets a timeout error and the session is cancelled on the main thread.
 * listeningStarted ties start to stop, and cancel, release, stop after a start and the watchdog
 * each end by sending onStop.
 */
package com.welrolix.accessibility.voice.recognizer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import com.welrolix.accessibility.voice.SpeechRecognitionProvider
import com.welrolix.accessibility.voice.SpeechViewBinder
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.sdkcore.utils.SdkError
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class implements [SpeechRecognitionProvider]
 * The class is responsible for using the function of [SpeechRecognizer]
 * The class passes the events of its [RecognitionListener] to the registered [SpeechedTextListener]
 */
class SpeechToText(context: Context): SpeechViewBinder(context), SpeechRecognitionProvider {

    companion object {
        /**
         * Milliseconds the watchdog waits for readiness, a result or an error before reporting
         * VOICE_ERROR_TIMEOUT.
         */
        const val DelayTimeoutToError = 6000L
    }

    private var timeoutJob: Job? = null
    /**
     * True from start until an end path runs; stop checks it so stopListening is only called after
     * a start.
     */
    private var listeningStarted = false

    /**
     * Starts as the empty listener, so callbacks before registerListener go to the interface's
     * defaults.
     */
    private var speechListener: SpeechedTextListener? = DefaultSpeechedTextListener()

    override var partialResultsEnabled: Boolean = false
    /**
     * When null, start adds no silence-length extra and the recognizer keeps its own default.
     */
    override var speechCompleteSilenceTimeout: Int? = null

    private var speechRecognizer: SpeechRecognizer? = null

    private val recognitionListener = object: RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            cancelTimeout()

            speechListener?.onPrepared()
        }

        override fun onBeginningOfSpeech() {
            speechListener?.onActive()
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onEndOfSpeech() {
            speechListener?.onIdle()
        }

        override fun onError(error: Int) {
            cancelTimeout()

            // Several platform codes collapse into one string, e.g. ERROR_SERVER and
            // ERROR_NETWORK_TIMEOUT both become VOICE_ERROR_NETWORK, and any unlisted code becomes
            // VOICE_ERROR_GENERAL.
            val naNanoError = when (error) {
                SpeechRecognizer.ERROR_AUDIO -> "VOICE_ERROR_RECORDING"
                SpeechRecognizer.ERROR_CLIENT -> "VOICE_ERROR_RECORDING"
                SpeechRecognizer.ERROR_NETWORK -> "VOICE_ERROR_NETWORK"
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "VOICE_ERROR_NETWORK"
                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                    // Cancels the session the recognizer is still holding before busy is reported.
                    speechRecognizer?.cancel()
                    "VOICE_ERROR_RECOGNIZER_BUSY"
                }
                SpeechRecognizer.ERROR_SERVER -> "VOICE_ERROR_NETWORK"
                SpeechRecognizer.ERROR_NO_MATCH -> "VOICE_ERROR_NO_RESULTS"
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "VOICE_ERROR_NO_RESULTS"
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "VOICE_ERROR_PERMISSIONS"
                else -> "VOICE_ERROR_GENERAL"
            }

            // The mapped string is passed as both the error code and the message.
            speechListener?.onError(SdkError(naNanoError, null, naNanoError))
        }

        override fun onResults(data: Bundle?) {
            cancelTimeout()

            "onResults: $data"

            // Only the first of up to three hypotheses is delivered; a missing or empty list is
            // routed through onError as ERROR_NO_MATCH, so the listener receives
            // VOICE_ERROR_NO_RESULTS.
            val text = data?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.takeIf {it.isEmpty().not()}

            if (text != null) {
                speechListener?.onResults(text[0])
            } else {
                onError(SpeechRecognizer.ERROR_NO_MATCH)
            }
        }

        override fun onPartialResults(data: Bundle?) {
            cancelTimeout()

            // Unlike final results, an absent or empty partial list is dropped without reporting
            // anything.
            data?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.takeIf {it.isEmpty().not()}?.let {
                speechListener?.onPartialResults(it[0])
            }
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }

    }

    /**
     * Order matters: properties initialise top to bottom, so recognitionListener already exists
     * here, and speechRecognizer's null initialiser has already run and cannot overwrite the
     * created recognizer.
     */
    private val isSupported = isSpeechToTextAvailable(context).apply {
        if (this) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            speechRecognizer?.setRecognitionListener(recognitionListener)
        }
    }


    private fun cancelTimeout() {
        if (timeoutJob?.isActive == true ) {
            timeoutJob?.cancel()
        }
    }

    /**
     * Checks if speech recognition can be used and the device has a microphone
     */
    private fun isSpeechToTextAvailable(context: Context): Boolean {
        // Because of the API-level check, above API 28 the result of isRecognitionAvailable is
        // ignored, e.g. on API 30 a false from it still passes if a microphone exists.
        val isRecognizer = SpeechRecognizer.isRecognitionAvailable(context) or
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)

        return isRecognizer && context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
    }

    private fun onListeningEnd() {
        listeningStarted = false
        speechListener?.onStop()
    }

    private fun onListeningStart() {
        listeningStarted = true

        setSpeechSilenceTimeout()
    }

    private fun setSpeechSilenceTimeout() {
        cancelTimeout()
        // The delay runs on Dispatchers.Default, then switches to Main, the thread
        // SpeechRecognizer calls are expected on; the job is launched in GlobalScope, so it only
        // stops early when cancelTimeout is called.
        timeoutJob = GlobalScope.launch(Dispatchers.Default) {
            delay(DelayTimeoutToError)

            withContext(Dispatchers.Main) {
                speechListener?.onError(SdkError("VOICE_ERROR_TIMEOUT", "recognizer failed to get voice input"))
                speechRecognizer?.cancel()

                onListeningEnd()
            }
        }
    }

    /**
     * The function bind a view to voice assistant
     * @param view as [View] that starts the recognition when clicked
     * @return [this] The speech recognition provider
     */
    fun bindActionView(view: View): SpeechToText {
        actionView = view
        // Replaces any earlier click listener on the view; returning this allows chained setup.
        actionView?.setOnClickListener { this@SpeechToText.start() }

        return this
    }

    override fun cancel() {
        "cancel: $speechRecognizer"
        cancelTimeout()
        speechRecognizer?.cancel()
        onListeningEnd()
    }

    override fun enable(enable: Boolean) {
        // Only disabling has an effect: the session is cancelled, while the watchdog and
        // listeningStarted are left unchanged.
        if (!enable) speechRecognizer?.cancel()
    }

    /**
     * The function set listener as what object is going to be called after speech-to-text transcript is finished.
     * @param speechedTextListener
     */
    override fun registerListener(speechedTextListener: SpeechedTextListener) {

        this.speechListener = speechedTextListener
        // On unsupported devices the new listener gets the error immediately at registration.
        if (!isSupported) speechedTextListener?.onError(SdkError("VOICE_RECOGNITION_NOT_AVAILABLE",
            "Speech to text is not available on your device"))
    }

    override fun release() {
        "release: $speechRecognizer"
        cancelTimeout()

        // The listener is detached before destroy so no further callbacks reach this object.
        speechRecognizer?.setRecognitionListener(null)
        speechRecognizer?.destroy()
        onListeningEnd()
    }

    override fun start(language: Locale) {
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, partialResultsEnabled)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.toLanguageTag())
            speechCompleteSilenceTimeout?.let {
                putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, it)
            }
        }
        // The listener hears onStart before the previous session is cancelled and the new one
        // begins; the watchdog is armed only after startListening.
        speechListener?.onStart()
        speechRecognizer?.cancel()
        speechRecognizer?.startListening(speechIntent)
        onListeningStart()
    }

    override fun stop() {
        "stop: $speechRecognizer"
        cancelTimeout()
        if (listeningStarted) {
            // stopListening requests results for the audio heard so far, which can arrive through
            // onResults after onStop has already been sent.
            speechRecognizer?.stopListening()
            onListeningEnd()
        }
    }
}
