/*
 * Extends ChatInputUIConfig with an InputBarUIProvider; one constructor builds a fresh provider
 * from a Context, the other takes a base config and an existing provider.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import com.welrolix.convesationui.structure.providers.InputBarUIProvider

internal class SendCarouselUIConfigView : ChatInputUIConfig {

    var sendCmpUIConfig : InputBarUIProvider

    constructor(context: Context) : super(context) {
        sendCmpUIConfig = InputBarUIProvider(context)
    }

    constructor(uiConfig: ChatInputUIConfig, sendUIConfig: InputBarUIProvider) : super(uiConfig) {
        sendCmpUIConfig = sendUIConfig
    }
}
