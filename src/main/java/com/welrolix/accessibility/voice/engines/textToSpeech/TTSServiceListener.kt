/*
 * Callbacks for speech engine events; each has an empty default, so implementers override only
 * what they need.
 */
package com.welrolix.accessibility.voice.engines.textToSpeech

import com.welrolix.sdkcore.utils.SdkError

interface TTSServiceListener {

    fun onEnd(hasFinished: Boolean) {

    }

    fun onError(error: SdkError) {

    }

    fun onReady() {

    }

    fun onStart() {

    }

}
