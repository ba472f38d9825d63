package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.ReadoutSendView
import com.welrolix.convesationui.views.SendView
import com.welrolix.nanoengine.model.configuration.VoiceSupport

/**
 * The SendCmpUIProvider holds the input bar UI configuration and the factory for the send input component.
 * @param context: The application Context.
 */
class SendCmpUIProvider(context: Context): ElementUIProvider<SendCmpUIProvider.SendCmpUIProviderFactory, Unit, Unit>(){

    var uiConfig = InputBarUIProvider(context)
    /**
     * The default factory reads uiConfig each time it creates a handler, so reassigning uiConfig
     * affects later handlers.
     */
    override var overrideFactory: SendCmpUIProviderFactory = object: SendCmpUIProviderFactory{
            override fun create(context: Context, voiceSupport: VoiceSupport): InputControllersHandler {
                return super.create(context, voiceSupport).also {
                    it.setUIConfig(uiConfig)
                }
            }
        }

    interface SendCmpUIProviderFactory{
        // the first two voice support modes use the plain send view
        fun create(context: Context, voiceSupport: VoiceSupport): InputControllersHandler = when (voiceSupport.ordinal) {
            0, 1 -> SendView(context)
            else -> ReadoutSendView(context)
        }
    }
}
