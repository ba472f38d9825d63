/*
 * Holds the input bar's look on top of the popup settings: upload button visibility and icon,
 * speech snack notifications and the send bar's provider. One constructor fills defaults from
 * resources; the other copies another config.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.InputBarUIProvider

open class ChatInputUIConfig: PopupUIConfig {

    var showUpload: Boolean = true

    var uploadImage: Drawable? = null
    lateinit var sendUIConfig: InputBarUIProvider

    var showSpeechSnackNotifications: Boolean = false

    internal constructor(context: Context) : super(context) {
        this@ChatInputUIConfig.uploadImage = ContextCompat.getDrawable(context, R.drawable.attach_selector)
        sendUIConfig =  InputBarUIProvider(context)
    }

    internal constructor(uiConfig: ChatInputUIConfig) : super(uiConfig) {
        this@ChatInputUIConfig.uploadImage = uiConfig.uploadImage
        this@ChatInputUIConfig.showUpload = uiConfig.showUpload
        this@ChatInputUIConfig.showSpeechSnackNotifications = uiConfig.showSpeechSnackNotifications
        // The provider object is shared, not copied, so changes made through either config reach
        // both.
        this@ChatInputUIConfig.sendUIConfig = uiConfig.sendUIConfig
    }
}
