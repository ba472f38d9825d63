/*
 * Contract for an uploads component: a notifications on/off switch, plus setters for notification
 * gravity and text style.
 */
package com.welrolix.convesationui.views

import androidx.annotation.Keep
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

@Keep
interface UploadsCmpAdapter : FloatingTextCmpAdapter<Unit> {

    var showNotifications: Boolean

    fun notificationsGravity(gravity: Int)
    fun notificationsTextStyle(styleConfig: TextStyleConfig)
}
