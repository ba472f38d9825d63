/*
 * Recognition event callbacks with empty defaults; a listener overrides only the events it needs,
 * as the builder's default listener does with onResults.
 */
package com.welrolix.accessibility.voice

import com.welrolix.sdkcore.utils.SdkError

interface SpeechedTextListener {
    fun onPrepared() {}
    fun onStart() {}
    fun onIdle() {}
    fun onReady() {}
    fun onPartialResults(text: String) {}
    fun onActive() {}
    fun onResults(text: String) {}
    fun onStop() {}
    fun onCancel() {}
    fun onError(error: SdkError) {}

}
