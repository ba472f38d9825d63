package com.welrolix.convesationui.bot

/**
 * One part of a read-out: a text (body) with the prefix that introduces it, such as "Quick
 * options" before an option; kind tells what the part is (an option kind, "channel"...).
 */
interface ReadoutOption {

    var body: String
    var kind: String
    var prefix: String

    /**
     * The prefix, when there is one, then the body, ending the line.
     */
    fun toReadout(): String = "${if (prefix.isBlank()) "" else "$prefix "}$body\n"
}

/**
 * Null reads as empty; other text loses its surrounding whitespace.
 */
internal fun String?.orEmptyTrim(): String = this?.trim() ?: ""
