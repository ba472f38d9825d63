package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

/**
 * Input bar UI customization provider.
 */
class InputBarUIProvider(context: Context) {

	/**
	 * Speech button UI configuration.
	 */
	var speecherUIConfig : SpeechButtonUIConfig
    /**
	 * Send icon. Default: [R.drawable.send_selector]
	 */
	var sendImage : Drawable?
	/**
	 * Keyboard icon. Default: [R.drawable.keyboard]
	 */
	var keyboardImage: Drawable?
	/**
	 * Text style. Default color: [R.color.send_text]
	 */
	var textStyle: TextStyleConfig?
	/**
	 * Alternative hint text. Default: [R.string.send]
	 */
	var altHint: String?
	/**
	 * Text of the send button. Default: [R.string.send]
	 *
	 */
	var sendText: String?
	/**
	 * Content description of the send button for a11y. Default: [R.string.send_cd]
	 */
	var sendContentDescription: String?

    class SpeechButtonUIConfig(context: Context) {

        /**
         * Speaker on icon. Default: [R.drawable.speaker_on]
         */
        var speakerImage: Drawable?
        /**
         * Microphone icon. Default: [R.drawable.speech_mic_selector]
         */
        var micImage: Drawable?
        /**
         * Hold icon. Default: null
         */
        var holdImage: Drawable? = null
        /**
         * Microphone content description for a11y. Default: [R.string.speech_cd]
         */
        var speechContentDescription: String

        // holdImage is left out here, so it stays null unless a caller assigns it.
        init {
            speakerImage = ContextCompat.getDrawable(context, R.drawable.speaker_on)
            micImage = ContextCompat.getDrawable(context, R.drawable.speech_mic_selector)
            speechContentDescription = context.getString(R.string.speech_cd)
        }
    }

    /**
     * Every default is resolved once from the given context; later changes to these properties are
     * not re-read from resources.
     */
    init {
        speecherUIConfig = SpeechButtonUIConfig(context)
        sendImage = ContextCompat.getDrawable(context, R.drawable.send_selector)
        keyboardImage = ContextCompat.getDrawable(context, R.drawable.keyboard)
        // Only the color is set; the size argument is left null.
        textStyle = TextStyleConfig(null, ContextCompat.getColor(context, R.color.send_text))
        // altHint and sendText default to the same string resource, R.string.send.
        altHint = context.getString(R.string.send)
        sendText = context.getString(R.string.send)
        sendContentDescription = context.getString(R.string.send_cd)
    }
}
