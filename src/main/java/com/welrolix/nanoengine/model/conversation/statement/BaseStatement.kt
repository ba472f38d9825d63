/*
 * A SearchResult subtype with three constructors. The text constructor defaults the timestamp to
 * IdAndTimeGenerator.generateTimestamp() and the scope to UnknownScope. @JvmOverloads gives Java
 * callers overloads that omit those trailing arguments.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class BaseStatement: SearchResult {
    constructor(): super()
    @JvmOverloads
    constructor(text: String, timestamp: Long = IdAndTimeGenerator.generateTimestamp(), scope: NotificationScope = NotificationScope.UnknownScope)
            : super(text, timestamp, scope) {}
    constructor(text: String, scope: NotificationScope): super(text, scope = scope) {}
}
