/*
 * A SearchResult that also carries an optional source label. Each text-taking constructor sets the
 * label after the superclass constructor runs; the no-argument constructor leaves it null.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class SourcedStatement: SearchResult {

    var source: String? = null

    constructor(): super()

    /**
     * Java callers may omit trailing arguments; these default to a generated timestamp,
     * UnknownScope and null.
     */
    @JvmOverloads
    constructor(
        text: String,
        timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
        scope: NotificationScope = NotificationScope.UnknownScope,
        source: String? = null)
            : super(text, timestamp, scope) {
        this.source = source
    }

    constructor(text: String, scope: NotificationScope, source: String? = null) : super(text, scope = scope) {
        this.source = source
    }
}
