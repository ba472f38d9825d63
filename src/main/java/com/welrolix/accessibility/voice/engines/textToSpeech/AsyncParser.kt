/*
 * Parser whose results arrive through a callback; the inherited one-argument parse returns a no-op
 * function.
 */
package com.welrolix.accessibility.voice.engines.textToSpeech

import com.welrolix.sdkcore.model.Parser

interface AsyncParser: Parser<Any, (String)->Unit> {

    override fun parse(data: Any): (String) -> Unit {
        return {}
    }

    fun parse(data: Any, callback: (String) -> Unit)
}
