/*
 * Supplies the chat input view. The default factory creates an AutocompleteChatInputView and
 * replaces its uiConfig with a SendCarouselUIConfigView built from this provider's input config
 * and the send component's config.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.autocomplete.AutocompleteChatInputView
import com.welrolix.convesationui.views.autocomplete.ChatInputUIConfig
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider
import com.welrolix.convesationui.views.autocomplete.SendCarouselUIConfigView

class ChatInputUIProvider(context: Context) : ElementUIProvider<ChatInputUIProvider.ChatInputUIProviderFactory, Unit, Unit>() {

    /**
     * uiConfig and sendCmpUIProvider are declared after this property. That works only because
     * they are read inside create, at call time, so reassigning uiConfig affects views created
     * afterwards.
     */
    override var overrideFactory: ChatInputUIProviderFactory = object : ChatInputUIProviderFactory {

        override fun create(context: Context): ChatInputViewProvider {
            return super.create(context).apply {
                this.uiConfig = SendCarouselUIConfigView(this@ChatInputUIProvider.uiConfig, this@ChatInputUIProvider.sendCmpUIProvider.uiConfig)
            }
        }

    }

    interface ChatInputUIProviderFactory {

        fun create(context: Context): ChatInputViewProvider {
            return AutocompleteChatInputView(context)
        }

    }

    var uiConfig = ChatInputUIConfig(context)
    val sendCmpUIProvider = SendCmpUIProvider(context)
}
