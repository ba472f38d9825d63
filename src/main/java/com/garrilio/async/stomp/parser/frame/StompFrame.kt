package com.garrilio.async.stomp.parser.frame

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI

/**
 * One STOMP 1.2 frame: a command, headers and a body. A new frame is a CONNECT until a setter
 * makes it another command; toString gives the frame as it goes over the socket (header values
 * escaped, the body ended by NUL) and setRawText reads one.
 */
class StompFrame {

    var command: String = "CONNECT"
        private set
    val headers: MutableMap<String, String> = LinkedHashMap()
    var body: String = ""
        private set

    /**
     * Makes this the CONNECT frame for the server at the given URL.
     */
    fun setDestination(url: String) {
        command = "CONNECT"
        headers["accept-version"] = "1.2"
        URI(url).host?.let { headers["host"] = it }
    }

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    fun setHeader(name: String, value: String) {
        headers[name] = value
    }

    fun setDisconnect() {
        command = "DISCONNECT"
    }

    /**
     * Makes this a SEND frame of the body to the destination.
     */
    fun setMessage(destination: String?, body: String) {
        command = "SEND"
        destination?.let { headers["destination"] = it }
        this.body = body
    }

    fun fill(destination: String?, body: String) = setMessage(destination, body)

    fun subscribe(destination: String, id: String) {
        command = "SUBSCRIBE"
        headers["destination"] = destination
        headers["id"] = id
    }

    fun unsubscribe(destination: String, id: String) {
        command = "UNSUBSCRIBE"
        headers["id"] = id
    }

    /**
     * Reads a frame received from the server.
     */
    fun setRawText(text: String) {
        val lines = text.trimStart('\r', '\n').substringBefore('\u0000').split("\n")
        command = lines.first().trimEnd('\r')
        headers.clear()
        var index = 1
        while (index < lines.size && lines[index].trimEnd('\r').isNotEmpty()) {
            val line = lines[index].trimEnd('\r')
            val colon = line.indexOf(':')
            // a repeated header keeps its first value
            if (colon > 0) headers.getOrPut(unescape(line.substring(0, colon))) { unescape(line.substring(colon + 1)) }
            index++
        }
        body = lines.drop(index + 1).joinToString("\n")
    }

    /**
     * The header's value read as a JSON object (as the "error" header of an ERROR frame is), or
     * null.
     */
    fun getHeader(name: String): JsonObject? = headers[name]?.let {
        try {
            JsonParser.parseString(it).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The value of the first of the headers that the frame has.
     */
    fun getHeader(vararg names: String): String? = names.firstNotNullOfOrNull { headers[it] }

    fun headersToString() = headers.entries.joinToString(", ") { "${it.key}:${it.value}" }

    override fun toString(): String = StringBuilder(command).append('\n').apply {
        headers.forEach { (name, value) ->
            // CONNECT frames are sent unescaped (STOMP 1.2)
            if (command == "CONNECT") append(name).append(':').append(value).append('\n')
            else append(escape(name)).append(':').append(escape(value)).append('\n')
        }
        append('\n').append(body).append('\u0000')
    }.toString()

    private companion object {
        fun escape(text: String) = text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c")

        fun unescape(text: String) = Regex("\\\\(.)").replace(text) {
            when (it.groupValues[1]) {
                "r" -> "\r"
                "n" -> "\n"
                "c" -> ":"
                else -> it.groupValues[1]
            }
        }
    }
}
