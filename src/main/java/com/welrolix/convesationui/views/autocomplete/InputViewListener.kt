/*
 * Callback interface for input view events such as typing, speech, send, upload, input method
 * changes and errors. Empty default bodies let implementers override only what they need. Every
 * method carries @CallSuper, so overrides are expected to call the default. onError forwards to
 * ErrorListener's own default.
 */
package com.welrolix.convesationui.views.autocomplete

import androidx.annotation.CallSuper
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.sdkcore.utils.SdkError

interface InputViewListener : ErrorListener {

    @CallSuper
    fun typingStarted() {}

    @CallSuper
    fun typingEnded() {}

    @CallSuper
    fun speechStarted() {}

    @CallSuper
    fun speechEnded(withResults: Boolean? = null) {}

    @CallSuper
    fun speechPreparing() {}

    @CallSuper
    fun inputEnded() {}

    @CallSuper
    fun inputStarted(method: InputMethod) {}

    @CallSuper
    fun sendTriggered(text: String) {}
    
    @CallSuper
    fun uploadTriggered() {}
    
    @CallSuper
    fun inputSourceChanged(method: InputMethod) {}

    @CallSuper
    override fun onError(error: SdkError) {
        super.onError(error)
    }
}
