/*
 * Wraps one immutable text string and can be built with or without an input source.
 */
package com.welrolix.nanoengine.model.conversation.statement

class RawText (val text: String) {
    constructor(text: String, inputSource: String) : this(text)
}
