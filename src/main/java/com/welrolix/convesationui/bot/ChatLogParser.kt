package com.welrolix.convesationui.bot

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.welrolix.convesationui.structure.controller.StorableElementParser
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement

/**
 * Writes the recorded chat (the user's and the bot's messages) as the log handed to a live agent:
 * the prefix line, then one line per message, its HTML read as text and cut at the read-more
 * threshold when there is one. Without messages the log is empty.
 */
class ChatLogParser(private val prefix: String, private val readmoreThreshold: Int) : StorableElementParser<Spanned> {

    override fun parse(elements: List<StorableChatElement>): Spanned {
        val lines = elements
            .filter { it.type == ChatElement.OutgoingElement || it.type == ChatElement.IncomingElement }
            .map { Html.fromHtml(it.text).toString().trim() }
            .filter { it.isNotEmpty() }
            .map { if (readmoreThreshold > 0 && it.length > readmoreThreshold) it.take(readmoreThreshold) + "…" else it }

        val log = SpannableStringBuilder()
        if (lines.isNotEmpty()) {
            log.append(prefix)
            lines.forEach { log.append("\n").append(it) }
        }
        return log
    }
}
