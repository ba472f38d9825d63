/*
 * Base content for every payload: text, timestamp and id, with the timestamp and id generated when
 * they are not given. Only subclasses can construct it.
 */
package com.garrilio.async.transport

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

open class MessageContent protected constructor(val text: String? = null,
                                                 val timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
                                                 var id: String? = generateId()) {

    override fun toString() = "Content: [text:$text],[timestamp:$timestamp]"
}
