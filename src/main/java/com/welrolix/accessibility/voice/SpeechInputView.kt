/*
 * Wires a clickable view, a speech recognition provider, a result listener and an optional text
 * view into one controller. create runs a configuration block on the builder. build fills in a
 * missing provider or listener and registers the listener on the provider. Only then does it
 * construct the view, whose init records the microphone permission and makes clicks start
 * recognition.
 */
package com.welrolix.accessibility.voice

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrolix.accessibility.voice.recognizer.SpeechToText

class SpeechInputView private constructor(
    context: Context,
    var speechAdminister: SpeechRecognitionProvider? = null,
    var speechListener:  SpeechedTextListener? = null,
    var actionView: View? = null,
    var outputView: TextView? = null) {

    /**
     * Holds the checkSelfPermission result, PERMISSION_GRANTED or PERMISSION_DENIED; the -1 start
     * value equals PERMISSION_DENIED.
     */
    internal var permissionStatus = -1


    init {
       permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
       // The property is read at click time, so once release has nulled it, clicks do nothing;
       // start uses the default locale.
       actionView?.setOnClickListener { speechAdminister?.start() }
    }

    fun release() {
        // The provider is released before its reference is cleared; the other fields are only set
        // to null.
        speechAdminister?.release()
        speechAdminister = null
        speechListener=null
        actionView=null
        outputView=null
    }



    companion object {
        fun create(context: Context, init: (SpeechInputViewBuilder.() -> Unit)): SpeechInputView {
            return SpeechInputViewBuilder(init).build(context)
        }
    }

    /**
     * The private no-argument constructor leaves the lambda constructor as the only way in, so the
     * configuration block always runs on a fresh builder before build.
     */
    class SpeechInputViewBuilder private constructor() {

        private var speechRecognizer: SpeechRecognitionProvider? = null
        private var speechListener : SpeechedTextListener? = null
        private var actionView: View? = null
        private var outputView: TextView? = null

        constructor(init: (SpeechInputViewBuilder.() -> Unit)) : this() {
            init()
        }

        fun bindActionView(init: (SpeechInputViewBuilder.() -> View)): SpeechInputViewBuilder {
            actionView = init()
            return this
        }

        fun bindOutputView(init: (SpeechInputViewBuilder.() -> TextView)): SpeechInputViewBuilder {
            outputView = init()
            return this
        }

        fun speechAdminister(init: (SpeechInputViewBuilder.() -> SpeechRecognitionProvider)): SpeechInputViewBuilder {
            speechRecognizer = init()
            return this
        }

        fun speechAdminister(provider: (SpeechRecognitionProvider)): SpeechInputViewBuilder {
            speechRecognizer = provider
            return this
        }

        fun speechListener(listener: SpeechedTextListener) : SpeechInputViewBuilder {
            this.speechListener = listener
            return this
        }

        fun speechListener(init: (SpeechInputViewBuilder.() -> SpeechedTextListener)): SpeechInputViewBuilder {
            speechListener = init()
            return this
        }

        fun build(context: Context): SpeechInputView {

            // Without a configured provider, a SpeechToText built from the same context is used.
            speechRecognizer = speechRecognizer ?: SpeechToText(context)
            // By default, final results are written to the bound output view
            speechListener = speechListener ?:object: SpeechedTextListener{
                override fun onResults(text: String) {
                    outputView?.text = text
                }
            }
            // The !! cannot fail because the lines above always assign a listener; registering
            // before construction means recognition started by a click already reports to it.
            speechRecognizer?.registerListener(speechListener!!)
            return SpeechInputView(context =  context,speechAdminister = speechRecognizer,speechListener = speechListener,actionView = actionView,outputView = outputView)
        }
    }
}
