/*
 * Extends SearchResult with text, a scope defaulting to UnknownScope, and a timestamp defaulting
 * to a freshly generated one.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class Notification(text:String = "", scope: NotificationScope = NotificationScope.UnknownScope,
                        timestamp:Long = IdAndTimeGenerator.generateTimestamp()):
    SearchResult(text, timestamp, scope) {

    init {
        this.javaClass.simpleName
        this.timestamp
    }
}
