/*
 * Checks speech input and output on Robolectric's SpeechRecognizer and TextToSpeech shadows.
 * SpeechInputView, and the microphone button in the chat input bar, are clicked to start
 * recognition. The shadow recognizer is then made to return results or an error, and the tests
 * check what reaches the Heard listener and the bound text views. AndroidTTSController is checked
 * by registering an engine, completing initialisation by hand and reading a padded statement
 * through a trimming parser. Each recognition test first declares a microphone through the package
 * manager shadow.
 */
package app.speech.view

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.accessibility.voice.engines.textToSpeech.AndroidTTSController
import com.welrolix.accessibility.voice.engines.textToSpeech.AsyncParser
import com.welrolix.accessibility.voice.engines.textToSpeech.TTSServiceListener
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.convesationui.views.SendView
import com.welrolix.convesationui.views.SpeechButtonView
import com.welrolix.convesationui.views.autocomplete.AutocompleteChatInputView
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.SdkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * Voice in chat, on the device's SpeechRecognizer and TextToSpeech (Robolectric's).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceTest {

    /**
     * The Robolectric application; each test builds its own views on it.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Collects recognition results and errors in the order the view reports them.
     */
    private class Heard : SpeechedTextListener {
        val results = mutableListOf<String>()
        val errors = mutableListOf<SdkError>()

        override fun onResults(text: String) {
            results += text
        }

        override fun onError(error: SdkError) {
            errors += error
        }
    }

    @Test
    fun speechInputViewWritesWhatWasHeard() {
        // Declares a microphone on the shadow package manager before the view is built.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val view = SpeechInputView(context, null)
        val output = TextView(context)
        view.bindOutputView(output)
        val heard = Heard()
        view.registerListener(heard)

        // The click is what starts recognition, so the latest shadow recognizer is read only after
        // it.
        view.performClick()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.lastRecognizerIntent.action)
        // Two candidates are returned; only the first is expected to reach the listener and the
        // bound output view.
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("how do I pay", "how do I play"))
        })

        assertEquals(listOf("how do I pay"), heard.results)
        assertEquals("how do I pay", output.text.toString())
        // Each view test releases its view at the end.
        view.release()
    }

    @Test
    fun theRecognizerIsAskedForTheLanguage() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val view = SpeechInputView(context, null)

        view.performClick()
        val intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent
        // The language extra is expected to be the default locale as a language tag, such as
        // en-US.
        assertEquals(Locale.getDefault().toLanguageTag(), intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        view.release()
    }

    @Test
    fun recognizerErrorsReachTheListener() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val view = SpeechInputView(context, null)
        val heard = Heard()
        view.registerListener(heard)

        view.performClick()
        // ERROR_NO_MATCH is expected to reach the listener as the error code
        // VOICE_ERROR_NO_RESULTS, with no result recorded.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)

        assertEquals(listOf("VOICE_ERROR_NO_RESULTS"), heard.errors.map { it.errorCode })
        assertTrue(heard.results.isEmpty())
        view.release()
    }

    @Test
    fun readOutSpeaksTheParsedStatement() {
        // a text-to-speech engine installed on the device
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE),
            ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply {
                    packageName = "com.example.tts"
                    name = "com.example.tts.Engine"
                    nonLocalizedLabel = "Speech engine"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.example.tts" }
                }
            })
        var ready = false
        val controller = AndroidTTSController(context).setListener(object : TTSServiceListener {
            override fun onReady() {
                ready = true
            }
        })
        // The parser trims the text and hands it back at once, so read finishes on the test
        // thread.
        controller.parser = object : AsyncParser {
            override fun parse(data: Any, callback: (String) -> Unit) = callback(data.toString().trim())
        }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Initialisation is completed by hand through the shadow's listener. The main looper is
        // then idled so that anything the controller posts there, such as onReady, runs.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()

        // The controller is made active before read is called.
        controller.isActive = true
        controller.read("  Open the active session and tap Extend.  ")

        assertTrue(ready)
        // The leading and trailing spaces are gone, which shows the text went through the parser
        // before it was spoken.
        assertEquals("Open the active session and tap Extend.", tts.lastSpokenText)
    }

    @Test
    fun chatInputWritesWhatWasHeard() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val input = AutocompleteChatInputView(context)
        // as the chat window sets up its input bar
        input.sendCmpFactory = SendCmpUIProvider(context).overrideFactory
        // SpeechRecognition voice support is what should make the microphone button appear and be
        // visible.
        input.update(AutocompleteSettings().apply { voiceSettings = VoiceSettings(VoiceSupport.SpeechRecognition) })

        val sendView = input.chatViewBinding.sendViewContainer.getChildAt(0) as SendView
        // single fails if the SendView holds no SpeechButtonView or more than one.
        val mic = (0 until sendView.childCount).map { sendView.getChildAt(it) }.single { it is SpeechButtonView }
        assertEquals(View.VISIBLE, mic.visibility)
        mic.performClick()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("how do I pay"))
        })

        // The recognized text ends up in the chat input's own text.
        assertEquals("how do I pay", input.getText().toString())
        // Empties the chat input at the end of the test.
        input.clear()
    }
}
