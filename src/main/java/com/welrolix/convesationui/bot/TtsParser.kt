package com.welrolix.convesationui.bot

import android.content.Context
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.sdkcore.model.Parser

/**
 * Turns the chat elements the bot sends into what the voice conversation reads out: the text, then
 * its options with the prefixes from the string resources. Other elements (the user's own
 * messages, system messages) give null and are not read out.
 */
class TtsParser(context: Context?) : Parser<Any, ElementReadout?> {

    init {
        ElementReadout.setDefaults(context)
    }

    override fun parse(data: Any): ElementReadout? =
        (data as? IncomingStatementElement)?.let { ElementReadout(it) }?.takeIf { !it.isEmpty() }
}
