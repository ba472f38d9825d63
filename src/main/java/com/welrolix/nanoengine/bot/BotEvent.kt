package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.EventParams

/**
 * A tracking event of the bot chat. Each value is sent with the event under its property name, and
 * only the values that were set are sent.
 */
open class BotEvent(trackKey: String) : EventParams(trackKey) {

    var kbLanguage: String? by paramsDelegate
    var to: String? by paramsDelegate
    var from: String? by paramsDelegate
    var contextsNumber: String? by paramsDelegate
}
