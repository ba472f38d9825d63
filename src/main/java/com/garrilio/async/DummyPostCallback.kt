package com.garrilio.async

import com.garrilio.async.transport.MessageEnvelope

// default post handler, does nothing
object DummyPostCallback : (MessageEnvelope<*>, String?) -> Unit {
    /**
     * No-op default; jobs enqueued before post is set keep this callback.
     */
    override fun invoke(message: MessageEnvelope<*>, text: String?) {
    }
}
