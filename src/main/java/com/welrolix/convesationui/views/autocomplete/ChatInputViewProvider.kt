/*
 * Declares the settings and callbacks that a chat input component exposes on top of ChatComponent
 * with AutocompleteSettings. Most members are mutable properties set by the host; only vContext
 * has a default.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.nanoengine.model.conversation.statement.RawText

/**
 * ChatInputViewProvider takes responsibility of the action of user inputting
 */
interface ChatInputViewProvider : ChatComponent<AutocompleteSettings> {

    var listener: AutocompleteListener?

    var isSpeechEnabled: Boolean

    val isSpeechNotificationsEnabled: Boolean

    var isUploadEnabled: Boolean

    /**
     * Returns null unless an implementation overrides it.
     */
    val vContext: Context?
        get() = null

    var inputListener: InputViewListener?

    var uiConfig: PopupUIConfig

    var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory?

    var onSendInput: ((RawText) -> Unit)?

    var onSend: ((CharSequence) -> Unit)?

    var requestPermissions: ((String, ((Boolean) -> Unit)?) -> Unit)?

    var visibleRect: Rect?

}
